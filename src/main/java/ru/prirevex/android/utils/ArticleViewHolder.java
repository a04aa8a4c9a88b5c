/*
 * Holds the four child views of an article row so ArticleListAdapter can take them from the row's
 * tag instead of looking them up on every bind.
 */
package ru.prirevex.android.utils;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ArticleViewHolder {
    public TextView sectionTitle;
    public LinearLayout contentContainer;
    public Button sectionMoreLabel;
    public ImageButton likeButton;

    public ArticleViewHolder(TextView sectionTitle, LinearLayout contentContainer,
                             Button sectionMoreLabel, ImageButton likeButton) {
        this.sectionTitle = sectionTitle;
        this.contentContainer = contentContainer;
        this.sectionMoreLabel = sectionMoreLabel;
        this.likeButton = likeButton;
    }
}
