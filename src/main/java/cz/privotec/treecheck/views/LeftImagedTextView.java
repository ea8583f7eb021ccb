/*
 * Combines an image and a text view, inflated from a layout into this container. The image's
 * resource and size can be set from XML attributes. Other classes set the text and image directly
 * through the package-visible fields.
 */
package cz.privotec.treecheck.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.privotec.treecheck.R;

public class LeftImagedTextView extends LinearLayout{
    ImageView imageView;
    TextView textView;

    public LeftImagedTextView(Context context) {
        super(context);
        initView(null);
    }

    public LeftImagedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public LeftImagedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }


    private void initView(AttributeSet attrs){
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_left_imaged_text_view, this);

        imageView = findViewById(R.id.textViewIV);
        textView = findViewById(R.id.textView);

        // Views built in code pass no attributes and keep the layout's image and size.
        if (attrs != null) {
            TypedArray myTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LeftImagedTextView);

            try {
                // An absent resource yields the -1 default, which fails the positive check and
                // leaves the image unchanged.
                int res = myTypedArray.getResourceId(0, -1);
                if (res > 0) imageView.setImageResource(res);
            }catch (Exception e){e.printStackTrace();}

            // The default is the WRAP_CONTENT constant, which getDimension returns unchanged, so
            // the int cast restores wrap sizing when the attribute is absent.
            float width = myTypedArray.getDimension(2,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            float height = myTypedArray.getDimension(1,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.getLayoutParams().height = (int) height;
            imageView.getLayoutParams().width = (int) width;

            myTypedArray.recycle();
        }
    }

}
