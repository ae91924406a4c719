/*
 * Callback with three outcomes: a list of results, an error code with its cause, or refinement
 * suggestions with a type.
 */
package com.galvanor.service;

import com.galvanor.service.data.Result;

import java.util.ArrayList;

/**
 * Receives the outcome of a service request.
 */
public interface SearchListener<T> {
    void searchSucceeded(ArrayList<T> results);

    void searchFailed(int errorCode, Exception exception);

    void searchRequiresRefinement(ArrayList<Result> refinementSuggestions, int refinementType);
}
