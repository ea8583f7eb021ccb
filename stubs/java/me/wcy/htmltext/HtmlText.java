// Stand-in for HtmlText (me.wcy.htmltext, not served): HTML to spans through the platform's
// android.text.Html; links and images call the OnTagClickListener, then the After step may change
// the text before it goes into the TextView.
package me.wcy.htmltext;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class HtmlText {
    private final String source;
    private OnTagClickListener onTagClickListener;
    private After after;

    public interface After {
        CharSequence after(SpannableStringBuilder ssb);
    }

    private HtmlText(String source) {
        this.source = source;
    }

    public static HtmlText from(String source) {
        return new HtmlText(source);
    }

    public HtmlText setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
        return this;
    }

    public HtmlText after(After after) {
        this.after = after;
        return this;
    }

    public void into(TextView textView) {
        // With no image getter, the platform's Html turns each img into an ImageSpan showing a
        // placeholder drawable. The library instead loads the pictures through an image loader set
        // on HtmlText.
        final SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(source));
        final Context context = textView.getContext();
        final OnTagClickListener listener = onTagClickListener;
        if (listener != null) {
            ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
            Arrays.sort(images, new Comparator<ImageSpan>() {
                @Override
                public int compare(ImageSpan a, ImageSpan b) {
                    return text.getSpanStart(a) - text.getSpanStart(b);
                }
            });
            final List<String> imageUrls = new ArrayList<>();
            for (ImageSpan image : images) {
                imageUrls.add(image.getSource());
            }
            for (int i = 0; i < images.length; i++) {
                final int position = i;
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onImageClick(context, imageUrls, position);
                    }
                }, text.getSpanStart(images[i]), text.getSpanEnd(images[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
                final String url = link.getURL();
                int start = text.getSpanStart(link), end = text.getSpanEnd(link), flags = text.getSpanFlags(link);
                text.removeSpan(link);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onLinkClick(context, url);
                    }
                }, start, end, flags);
            }
        }
        textView.setText(after != null ? after.after(text) : text);
    }
}
