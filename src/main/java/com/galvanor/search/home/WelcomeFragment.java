/*
 * Shows a first-run welcome overlay, and a tap on the frame, the clear icon or the start button
 * calls the listener's onDismiss. Once the frame has been laid out, it adds help arrow images
 * pointing at widgets of the host activity. The arrows are placed from three resource arrays read
 * in parallel by index: an alignment string, a target widget id and an image id.
 */
package com.galvanor.search.home;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvanor.search.R;

public class WelcomeFragment extends Fragment {

    public interface WelcomeListener {
        void onDismiss();
    }

    /**
     * Null until setListener is called; taps do nothing while it is null.
     */
    private WelcomeListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welcome_layout, container, false);
    }

    public void setListener(WelcomeListener listener) {
        mListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final RelativeLayout mainFrame = (RelativeLayout) getActivity().findViewById(R.id.welcome_view_frame);
        View.OnClickListener dismissClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        };
        mainFrame.setOnClickListener(dismissClickListener);

        ImageView clear = (ImageView) getActivity().findViewById(R.id.welcome_clear);
        clear.setOnClickListener(dismissClickListener);

        Button getStartedButton = (Button) getActivity().findViewById(R.id.get_started_button);
        getStartedButton.setOnClickListener(dismissClickListener);

        ViewTreeObserver vto = mainFrame.getViewTreeObserver();
        // Arrow positions need the measured sizes of the frame and widgets, so placement waits for
        // the first layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed first so the arrows are added only once, even though adding views causes
                // more layout passes.
                mainFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                float width = mainFrame.getWidth();

                // Height taken up on screen above the content frame.
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(dm);
                // Screen height not covered by the frame, e.g. a 1920 px display with a 1776 px
                // frame gives 144.
                int barOffset = dm.heightPixels - mainFrame.getMeasuredHeight();

                int[] location = new int[2];
                String[] alignments = getActivity().getResources().getStringArray(R.array.first_run_alignments);
                TypedArray alignmentWidgets = getResources().obtainTypedArray(R.array.first_run_alignment_widgets);
                TypedArray helpImages = getResources().obtainTypedArray(R.array.first_run_help_images);

                for (int i = 0; i < alignments.length; i++) {
                    // Widgets not found in the activity are skipped, so fewer arrows than array
                    // entries may appear.
                    View referenceWidget = getActivity().findViewById(alignmentWidgets.getResourceId(i, -1));
                    
                    if (referenceWidget != null) {
	                    referenceWidget.getLocationOnScreen(location);
	                    
	                    ImageView arrow = new ImageView(getActivity().getApplicationContext());
	                    arrow.setImageResource(helpImages.getResourceId(i, -1));
	                    
	                    // The arrow starts at the widget's horizontal centre, e.g. x 200 with
	                    // width 100 gives a margin of 250.
	                    int leftOffset = location[0] + referenceWidget.getWidth() / 2;
	                    
	                    // Screen coordinates are shifted by the bar offset to place the arrow inside the frame.
	                    int topOffset;
	                    // With location[1] of 400, a height of 100 and an offset of 144, "center"
	                    // gives 400 + 50 - 144 = 306, and any other alignment gives 400 - 288 =
	                    // 112.
	                    if (alignments[i].equals("center")) {
	                    	topOffset = location[1] + referenceWidget.getHeight() / 2 - barOffset;
	                    } else {
	                    	topOffset = location[1] - barOffset * 2;
	                    }
	                    
	                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	                    layoutParams.setMargins(leftOffset, topOffset, 0, 0);
	                    mainFrame.addView(arrow, layoutParams);
                    }
                }

                // Done with helper arrays
                alignmentWidgets.recycle();
                helpImages.recycle();
            }
        });

    }
}
