/*
 * One result box: a header with a title and an icon, an image area, and a footer value. The image
 * and the value exclude each other: showing an image hides the value, and setting a value hides
 * the image and resets the header icon. Calls made before the view exists are stored in fields and
 * applied by onCreateView.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.wind.windnet.R;

public final class ResultBoxFragment extends Fragment {

    private TextView headerText;
    private ImageView image;
    /**
     * -1 means no pending image, so onCreateView hides the image view.
     */
    private int imageResource = -1;
    private TextView footer;
    private String title;
    private View rootView;
    private ImageView headerIcon;
    private View header;
    private int boxWidth;
    private String footerText;
    private int headerIconResource;

    public static ResultBoxFragment newInstance(String title, int boxWidth,
            int headerIcon) {
        ResultBoxFragment fragment = new ResultBoxFragment();
        fragment.title = title;
        fragment.boxWidth = boxWidth;
        fragment.headerIconResource = headerIcon;
        return fragment;
    }

    /**
     * A resource of zero or less hides the image and stops its animation. With no view yet, only
     * the resource is stored; the animation is not kept, so the image later appears without it.
     */
    public final void showImage(int imageResource, Animation animation) {

        if (getView() != null) {
            if (imageResource <= 0) {
                image.clearAnimation();
                image.setVisibility(View.GONE);
            } else {
                image.setImageResource(imageResource);
                image.setVisibility(View.VISIBLE);
                // Passing null only hides the footer, so these two methods never call each other
                // in a loop.
                setValue(null);

                if (animation != null)
                    image.startAnimation(animation);
            }
        } else
            this.imageResource = imageResource;
    }

    public final void setValue(String text) {

        if (getView() != null) {

            if (text == null) {
                footer.setVisibility(View.GONE);
            } else {
                footer.setText(text);
                footer.setVisibility(View.VISIBLE);
                // The header icon is set again, and showImage(-1, null) hides the image, ending
                // the spinner that showTaskBox started for this box.
                headerIcon.setImageResource(headerIconResource);
                showImage(-1, null);
            }

        } else
            footerText = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.job_result_box_fragment, container, false);
        // The width given to newInstance sets the box width inside its LinearLayout parent; the
        // height wraps the content.
        rootView.setLayoutParams(new LinearLayout.LayoutParams(boxWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        header = rootView.findViewById(R.id.Header);
        headerText = (TextView) rootView.findViewById(R.id.HeaderText);
        headerIcon = (ImageView) header.findViewById(R.id.HeaderIcon);
        image = (ImageView) rootView.findViewById(R.id.Image);
        footer = (TextView) rootView.findViewById(R.id.Footer);

        headerIcon.setImageResource(headerIconResource);

        // A null title hides the whole header, icon included.
        if (title == null) {
            header.setVisibility(View.GONE);
        } else {
            headerText.setText(title);
        }

        if (imageResource >= 0) {
            image.setImageResource(imageResource);
        } else {
            image.setVisibility(View.GONE);
        }

        if (footerText == null) {
            footer.setVisibility(View.GONE);
        } else {
            footer.setText(footerText);
        }

        return rootView;
    }
}
