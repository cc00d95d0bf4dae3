/*
 * Fills a tag flow, a face-age/constellation line and a slogan from four values passed as fragment
 * arguments. newInstance writes them to the bundle, onCreate reads them back into fields, and
 * populateViews fills the three views once they are bound. The views must be bound before
 * populateViews runs, because it uses them directly.
 */
package com.evralin.shaihei.ui.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.view.FlowLayout;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@Deprecated
@EFragment(R.layout.header_personal_tag)
public class PersonalTagsFragment extends Fragment {

    @ViewById(R.id.face_age_constellation)
    TextView faceAgeView;

    @ViewById(R.id.slogan)
    TextView sloganView;

    @ViewById(R.id.tags)
    FlowLayout tagsLayout;

    private static final String TAG_LIST_KEY = "tagList";
    private static final String FACE_AGE_KEY = "mFaceAge";
    private static final String CONSTELLATION_KEY = "constellation";
    private static final String SLOGAN_KEY = "slogan";

    private ArrayList<String> tagList;
    private String faceAge;
    private String constellation;
    private String slogan;

    /**
     * Any value may be null; each one goes through the bundle under its own key.
     */
    public static Fragment newInstance(ArrayList<String> tagList, String faceAge,
            String constellation, String slogan) {
        PersonalTagsFragment_ fragment = new PersonalTagsFragment_();
        Bundle args = new Bundle();
        args.putStringArrayList(TAG_LIST_KEY, tagList);
        args.putString(CONSTELLATION_KEY, constellation);
        args.putString(FACE_AGE_KEY, faceAge);
        args.putString(SLOGAN_KEY, slogan);
        fragment.setArguments(args);
        return fragment;
    }

    public PersonalTagsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments all four fields stay null, so populateViews adds no tags and hides the
        // age line.
        if (args != null) {
            tagList = args.getStringArrayList(TAG_LIST_KEY);
            faceAge = args.getString(FACE_AGE_KEY);
            constellation = args.getString(CONSTELLATION_KEY);
            slogan = args.getString(SLOGAN_KEY);
        }
    }

    @AfterViews
    protected void populateViews() {
        // Each tag is inflated with tagsLayout only for layout params and then appended, so
        // calling this twice on the same layout would duplicate the tags.
        if (tagList != null && !tagList.isEmpty()) {
            for (String tag : tagList) {
                TextView tagView = (TextView) getLayoutInflater(null).inflate(
                    R.layout.personal_tag_layout, tagsLayout, false);
                tagView.setText(tag);
                tagsLayout.addView(tagView);
            }
        }

        // Four cases. Both empty hides the line; only the constellation shows it raw; only the
        // face age uses face_age, so "25" fills its single slot; both use face_age_constellation,
        // with face age first.
        if (TextUtils.isEmpty(faceAge) && TextUtils.isEmpty(constellation)) {
            faceAgeView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(faceAge)) {
                faceAgeView.setText(constellation);
            } else if (TextUtils.isEmpty(constellation)) {
                String pattern = getString(R.string.face_age);
                faceAgeView.setText(String.format(pattern, faceAge));
            } else {
                String pattern = getString(R.string.face_age_constellation);
                faceAgeView.setText(String.format(pattern, faceAge, constellation));
            }
        }
        // A non-empty slogan replaces the view's text; an empty one leaves the text from the
        // layout.
        if (TextUtils.isEmpty(slogan)) {
            sloganView.setVisibility(View.VISIBLE);
        } else {
            sloganView.setText(slogan);
        }

    }
}
