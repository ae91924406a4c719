package com.galvanor.log;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.galvanor.service.SearchConfig;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import java.util.Map;

/**
 * ACRA sender that hands the crash report to the user's mail app, addressed with the options set
 * through setEmailOptions. The report starts with the client id and app version of the config,
 * followed by one "FIELD=value" line per collected field.
 */
public class RemoteExceptionReporter implements ReportSender {

    private final SearchConfig mSearchConfig;
    private String[] mRecipients;
    private String mSubject;

    public RemoteExceptionReporter(SearchConfig config) {
        mSearchConfig = config;
    }

    public void setEmailOptions(String[] recipients, String subject) {
        mRecipients = recipients;
        mSubject = subject;
    }

    @Override
    public void send(CrashReportData report) throws ReportSenderException {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, mRecipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
        intent.putExtra(Intent.EXTRA_TEXT, buildReportText(report));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            mSearchConfig.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new ReportSenderException("No application can send the crash report email", e);
        }
    }

    private String buildReportText(CrashReportData report) {
        StringBuilder text = new StringBuilder();
        text.append("CLIENT_ID=").append(mSearchConfig.clientID).append('\n');
        text.append("APP_VERSION=").append(mSearchConfig.appVersion).append('\n');
        for (Map.Entry<ReportField, String> entry : report.entrySet()) {
            text.append(entry.getKey().toString()).append('=').append(entry.getValue()).append('\n');
        }
        return text.toString();
    }
}
