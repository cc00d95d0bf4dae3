/*
 * Shows a captured or picked image for confirmation before a post is written. newInstance stores
 * the URI string in the arguments and returns the generated subclass PreviewFragment_, which wires
 * up the retake and use-photo buttons. onCreate parses the URI, and onCreateView posts a
 * PreviewBitmapLoader on the image view to fill it. Retake pops the back stack, and use-photo
 * replaces the container with a SendFeedFragment for the same URI.
 */
package com.evralin.shaihei.ui.feed;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.util.SlideAnimations;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@Deprecated
@EFragment
public class PreviewFragment extends Fragment {
    private static final String ARG_IMG_URI = "ImgUri";

    Uri imgUri;
    ImageView previewImage;

    public static PreviewFragment newInstance(String imgUri) {
        // Builds PreviewFragment_ rather than this class, because the subclass is the one that
        // attaches the button listeners.
        PreviewFragment fragment = new PreviewFragment_();
        Bundle args = new Bundle();
        args.putString(ARG_IMG_URI, imgUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imgUri = Uri.parse(getArguments().getString(ARG_IMG_URI));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_img, container, false);
        previewImage = (ImageView) view.findViewById(R.id.preview_img);

        // Posting puts the load on the view's message queue, so it runs only after this method has
        // returned the inflated view.
        previewImage.post(new PreviewBitmapLoader(this));

        return view;
    }

    @Click(value = R.id.retake)
    public void onRetakeClicked(View view) {
        getFragmentManager().popBackStack();
    }

    @Click(value = R.id.use_photo)
    public void onUsePhotoClicked(View view) {
        //handle use photo
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        SlideAnimations.applySlideAnimations(transaction);
        // The image URI goes on as a string, with null as the second argument.
        transaction.replace(R.id.container, SendFeedFragment.newInstance(imgUri.toString(), null));
        transaction.commit();
    }
}
