// Stand-in for emojicon's EmojiconGridFragment (not served by any registry): a grid of a few emoji;
// a click goes to the host activity's OnEmojiconClickedListener.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment extends Fragment {
    static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE09", "\uD83D\uDE0E",
            "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDE31", "\uD83D\uDC4D", "\uD83D\uDC4F", "\u2764"};

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return newGrid(getActivity(), this);
    }

    /** The grid; clicks go to the listener that the fragment's activity is. */
    static GridView newGrid(Context context, final Fragment owner) {
        GridView grid = new GridView(context);
        grid.setNumColumns(6);
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, EMOJI));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (owner.getActivity() instanceof OnEmojiconClickedListener) {
                    ((OnEmojiconClickedListener) owner.getActivity()).onEmojiconClicked(new Emojicon(EMOJI[position]));
                }
            }
        });
        return grid;
    }
}
