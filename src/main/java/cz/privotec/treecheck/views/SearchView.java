/*
 * Provides a search field with type-ahead. Each edit restarts a 600 ms Timer, after which the
 * listener is asked to load results for the current text. dataLoaded takes the first result as a
 * suggestion when it starts with the typed text, ignoring case, and the untyped remainder is drawn
 * as the field's suffix. The Done or Enter key accepts the suggestion by replacing the text.
 * prepareSearchView must be called first, since it supplies the activity, the listener and the
 * text watcher that drive everything else.
 */
package cz.privotec.treecheck.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.classes.helpers.TCHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchView extends RelativeLayout {

    EditTextWithSuffix search_et;
    ProgressBar search_pb;

    private AppCompatActivity mContext;
    private TextWatcher mTextWatcher;
    private Timer mSearchTimer;
    private SearchViewListener mListener;
    /**
     * Holds the full suggested text from the last result; it is cleared whenever it stops starting
     * with the typed text.
     */
    private String mSearchedText;


    public SearchView(Context context) {
        super(context);
        initView();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_search_view, this);

        search_et = findViewById(R.id.search_et);
        search_pb = findViewById(R.id.search_pb);

        search_et.getBackground().setColorFilter(getResources().getColor(R.color.app_green), PorterDuff.Mode.SRC_ATOP);


        search_et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_ACTION_DONE is checked first, so the key event is not read when the action
                // comes from the keyboard's Done button, where the event may be null.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    View focusedView = mContext != null ? mContext.getCurrentFocus() : null;
                    if (mContext != null && focusedView != null) {
                        TCHelper.hideKeyboardFrom(mContext,mContext.getCurrentFocus());
                        focusedView.clearFocus();
                    }
                    if (mListener != null && mListener.canLoadData() && mSearchedText != null && !mSearchedText.isEmpty()) {
                        mListener.textChanged(mSearchedText);
                    }
                    // The watcher is detached while the suggestion is written into the field, so
                    // accepting it neither restarts the timer nor reports another change. The
                    // suffix then becomes empty because the whole suggestion is now typed.
                    if (mSearchedText != null && !mSearchedText.isEmpty() && mTextWatcher != null) {
                        search_et.removeTextChangedListener(mTextWatcher);
                        search_et.setText(mSearchedText);
                        search_et.addTextChangedListener(mTextWatcher);
                        updateSuffix();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    public void setHint(String hint){
        search_et.setHint(hint);
    }

    public void prepareSearchView(String initialText, SearchViewListener listener, AppCompatActivity context) {
        mContext = context;
        mListener = listener;
        // The text is set before the watcher is attached, so the initial text starts no search.
        search_et.setText(initialText);
        if (mListener != null) {
            mTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit cancels the pending search, so results are requested only once
                    // typing pauses for 600 ms.
                    if (mSearchTimer != null) {
                        mSearchTimer.cancel();
                    }
                    String input;
                    if (s != null) {
                        input = s.toString();
                    } else {
                        input = "";
                    }
                    boolean canLoadData = true;
                    if (mListener != null) {
                        canLoadData = mListener.canLoadData();
                        // The listener hears every change, empty text included. canLoadData is
                        // read before that call and gates only the timed load.
                        mListener.textChanged(input);
                    }
                    if(!input.isEmpty() && canLoadData) {
                        mSearchTimer = new Timer();
                        mSearchTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's own thread, so loadData and the listener's
                                // loadData call both happen off the main thread.
                                mSearchTimer = null;
                                loadData();
                            }
                        }, 600);
                    }
                    updateSuffix();
                }
            };
            search_et.addTextChangedListener(mTextWatcher);
        }

    }

    private void loadData() {
        if (mListener != null) {
            String input;
            // Reads the text when the timer fires, not when it was scheduled, and skips the call
            // if the field has been emptied in the meantime.
            if (search_et.getText() != null) {
                input = search_et.getText().toString();
            } else {
                input = "";
            }
            if (input.isEmpty()) {
                return;
            }
            uiThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    search_pb.setVisibility(View.VISIBLE);
                }
            });
            mListener.loadData(input);
        }
    }

    /**
     * Can be called from any thread; a call from another thread is handed on to the main looper,
     * where the views are changed.
     */
    public void dataLoaded(List<String> dataList) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiThreadHandler().post(() -> dataLoaded(dataList));
            return;
        }

        uiThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                search_pb.setVisibility(View.GONE);
            }
        });
        // Autocomplete search
        String inputText = null;
        if (search_et != null && search_et.getText() != null) {
            inputText = search_et.getText().toString();
        }
        if (inputText != null && dataList != null && dataList.size() > 0) {
            // Only the first result is considered. For example, typed "ma" with first result
            // "Maple" keeps "Maple" and shows "ple" as the suffix, while a first result "Oak"
            // clears the suggestion.
            String suggestedItem = dataList.get(0);
            if (suggestedItem.toLowerCase().startsWith(inputText.toLowerCase())) {
                mSearchedText = suggestedItem;
                updateSuffix();

                return;
            }
        }
        mSearchedText = null;
        updateSuffix();
    }

    private Handler uiThreadHandler() {
        // Creates a new main-looper handler on each call, so posted work runs on the main thread.
        return new Handler(Looper.getMainLooper());
    }

    private void updateSuffix() {
        String inputText = null;
        if (search_et != null && search_et.getText() != null) {
            inputText = search_et.getText().toString();
        }
        if (inputText != null && !inputText.isEmpty() && mSearchedText != null && mSearchedText.toLowerCase().startsWith(inputText.toLowerCase())) {
            // The suffix is cut at the typed length, so the user's own casing stays; typing "MA"
            // against "Maple" shows "ple".
            search_et.setSuffix(mSearchedText.substring(inputText.length()));
        } else {
            mSearchedText = null;
            search_et.setSuffix("");
        }
    }

    public interface SearchViewListener{
        /**
         * This gate is checked before each edit's timed load and before an accepted suggestion is
         * reported.
         */
        boolean canLoadData();
        void textChanged(String text);
        void loadData(String text);
    }
}
