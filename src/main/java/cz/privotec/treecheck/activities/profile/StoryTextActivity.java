/*
 * Displays one story chapter's HTML text with clickable links. The chapter arrives through the
 * static mChapter, which showActivity sets before starting the activity. onSaveInstanceState puts
 * it in the bundle, onCreate reads it back after recreation, and finish clears it. When the
 * chapter or its text is missing, the text view is left as the layout defines it.
 */
package cz.privotec.treecheck.activities.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import cz.privotec.treecheck.ApiManager.Objects.Chapter;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.util.List;

import me.wcy.htmltext.HtmlText;
import me.wcy.htmltext.OnTagClickListener;

public class StoryTextActivity extends BaseActivity {

    @BindView(R.id.textView)
    TextView textView;

    private static Chapter mChapter;

    private final String CHAPTER = "CHAPTER";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_story_text);
        if (savedInstanceState != null){
            mChapter = savedInstanceState.getParcelable(CHAPTER);
        }
        super.onCreate(savedInstanceState);
        if (mChapter != null && mChapter.textChapter != null){
            // HtmlText renders the markup into textView. Links open in the device browser, and
            // image taps are ignored.
            HtmlText.from(mChapter.textChapter).setOnTagClickListener(new OnTagClickListener() {
                @Override
                public void onImageClick(Context context, List<String> imageUrls, int position) {
                }

                @Override
                public void onLinkClick(Context context, String url) {
                    openUrlInDeviceBrowser(url);
                }
            }).after(new HtmlText.After() {
                @Override
                public CharSequence after(SpannableStringBuilder spannableStringBuilder) {
                    // strip trailing line breaks
                    while (spannableStringBuilder.toString().endsWith("\n")){
                        // Removes one final character per pass, so text ending in three newlines
                        // takes three passes; the loop stops at the first other character or when
                        // the text is empty.
                        spannableStringBuilder.replace(spannableStringBuilder.toString().length()-1, spannableStringBuilder.toString().length(),"");
                    }
                return spannableStringBuilder;
                }
            }).into(textView);
            // Without LinkMovementMethod, the link spans would not respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(CHAPTER, mChapter);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        mChapter = null;
        super.finish();
    }

    @Override
    protected String toolbarTitle() {
        // The chapter field is appended after a dash, or nothing when it is null.
        return (LocaleHelper.getString(R.string.story_title) + " - " + (mChapter.chapter != null ? mChapter.chapter : ""));
    }

    public static void showActivity(Context context, Chapter chapter) {
        // Stored statically because the Intent carries no extras; onCreate reads it from here.
        mChapter = chapter;
        Intent newActivity = new Intent(context, StoryTextActivity.class);

        context.startActivity(newActivity);
    }
}
