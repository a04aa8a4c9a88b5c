/*
 * Binds a list of Article objects to rows showing a title, a like button, a container of text,
 * expandable-text and image items, and a more/collapse button. getView reuses rows through an
 * ArticleViewHolder kept in the row's tag, then rebuilds the item container on every bind. State
 * that must outlast a bind lives on the Article itself (isFavorite, isInfoExpanded). Toggling
 * either and redrawing therefore stays consistent as rows are recycled. Images are loaded through
 * the host MainActivity's ImageFetcher at four fifths of the screen width.
 */
package ru.prirevex.android.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stanko.image.ImageFetcher;
import com.stanko.image.ImageTask;
import com.stanko.tools.DeviceInfo;

import java.util.ArrayList;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.Article;
import ru.prirevex.android.bean.ArticleItem;
import ru.prirevex.android.fragments.AbstractFragment;

public class ArticleListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Article> infoList;
    private ImageFetcher mImageFetcher;
    private AbstractFragment fragment;
    private int imageWidth;

    /**
     * The fragment must already be attached, since its activity supplies the inflater; the list is
     * kept by reference, so later changes to it appear after notifyDataSetChanged.
     */
    public ArticleListAdapter(AbstractFragment fragment, ArrayList<Article> infos) {
        this.fragment = fragment;
        Activity parent = fragment.getActivity();
        inflater = parent.getLayoutInflater();
        infoList = infos;

        // Set only when the host is a MainActivity; otherwise the field stays null.
        if(parent instanceof MainActivity) {
            mImageFetcher = ((MainActivity)parent).getImageFetcher();
        }

        // For example, a 1080-pixel-wide display gives images a width of 864.
        imageWidth = DeviceInfo.displayWidth * 4 / 5;
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Article info = infoList.get(position);

        ArticleViewHolder viewHolder;

        // A new row looks up its child views once and stores them in the holder, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.article_list_item, null);

            TextView sectionTitle =
                    (TextView) convertView.findViewById(R.id.article_header_text_view);
            LinearLayout contentContainer =
                    (LinearLayout) convertView.findViewById(R.id.article_content_container);
            ImageButton likeButton =
                    (ImageButton) convertView.findViewById(R.id.article_like_button);
            Button sectionMoreLabel =
                    (Button) convertView.findViewById(R.id.article_label_more_view);

            viewHolder =
                    new ArticleViewHolder(sectionTitle, contentContainer, sectionMoreLabel,likeButton);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ArticleViewHolder) convertView.getTag();
        }

        // A final copy so the click listener below can reach the holder.
        final ArticleViewHolder holder = viewHolder;

        // Set again on every bind because a recycled row may still carry a listener bound to an
        // earlier article.
        viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.changeFavoriteState();

                // Only this row's icon is changed, with no full redraw; MainActivity is then told
                // to refresh its favorites button text.
                holder.likeButton.setImageResource(info.isFavorite ? R.drawable.heart_pink : R.drawable.heart_pink_empty);
                ((MainActivity)fragment.getActivity()).updateFavoritesButtonText();
            }
        });

        viewHolder.likeButton.setImageResource(info.isFavorite ? R.drawable.heart_pink : R.drawable.heart_pink_empty);

        viewHolder.sectionTitle.setText(info.title);

        // A recycled row still holds the previous article's items, so the container is emptied
        // before refilling.
        viewHolder.contentContainer.removeAllViews();
        for (int j = 0; j < info.infoItems.size(); j++) {
            ArticleItem articleItem = info.infoItems.get(j);

            switch (articleItem.type) {
                case ArticleItem.ITEM_TYPE_TEXT: // text
                    TextView textView = (TextView) inflater.inflate(R.layout.article_text, viewHolder.contentContainer, false);
                    textView.setText(articleItem.value);
                    viewHolder.contentContainer.addView(textView);
                    break;
                // Expandable text is always added, but GONE while collapsed, so it takes no space
                // until the article is expanded.
                case ArticleItem.ITEM_TYPE_EXPANDABLE: // expandable text
                    TextView textViewExp = (TextView) inflater.inflate(R.layout.article_text, viewHolder.contentContainer, false);
                    textViewExp.setText(articleItem.value);
                    viewHolder.contentContainer.addView(textViewExp);

                    if(!info.isInfoExpanded) {
                        textViewExp.setVisibility(View.GONE);
                    } else {
                        textViewExp.setVisibility(View.VISIBLE);
                    }
                    break;
                case ArticleItem.ITEM_TYPE_IMAGE: // image
                    ImageView imageView = (ImageView)inflater.
                            inflate(R.layout.article_image, viewHolder.contentContainer, false);
                    int resId = articleItem.imageResource;
                    mImageFetcher.loadImage(new ImageTask(resId, 0, imageWidth, false), imageView);
                    // The resource id is stored as the image view's tag.
                    imageView.setTag(resId);

                    viewHolder.contentContainer.addView(imageView);
                    break;

                default:
                    break;
            }
        }

        // The label reads collapse or more from the expanded state, and it stays hidden unless the
        // article has at least one expandable item.
        viewHolder.sectionMoreLabel.setText(info.isInfoExpanded ? R.string.fragment_mother_collapse_label : R.string.fragment_mother_more_label);
        viewHolder.sectionMoreLabel.setVisibility(View.GONE);
        for (ArticleItem item : info.infoItems) {
            if(item.type == ArticleItem.ITEM_TYPE_EXPANDABLE) {
                viewHolder.sectionMoreLabel.setVisibility(View.VISIBLE);
                break;
            }
        }

        viewHolder.sectionMoreLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag lives on the article, and notifyDataSetChanged rebinds the visible rows
                // so its expandable items show or hide.
                info.isInfoExpanded = !info.isInfoExpanded;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
