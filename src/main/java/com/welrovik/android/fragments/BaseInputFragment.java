/*
 * Base fragment for a text box with a submit button. It keeps the typed text in mText so the text
 * outlives view rebuilds and is saved to and restored from the instance-state bundle. BaseFragment
 * calls createContentView and then bindContentView whenever the READY state is bound. The first
 * attaches the watcher and click listeners, and the second copies mText into the input. Subclasses
 * supply submit and canPostPhoto.
 */
package com.welrovik.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovik.android.CommentsActivity;
import com.welrovik.android.R;
import com.welrovik.android.utilities.ContentState;
import com.welrovik.android.utilities.Objects;
import com.welrovik.android.utilities.SimpleTextWatcher;

/**
 * Base class for Fragments which display a text input with a submit button.
 */
public abstract class BaseInputFragment extends BaseFragment {

    private static final String STATE_TEXT = "text";

    private String mText = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start sets READY here; a restored fragment gets its content state back from
        // BaseFragment. The view does not exist yet, so the actual bind waits for onViewCreated.
        if (savedInstanceState == null) {
            setContentState(ContentState.READY);
        } else {
            mText = savedInstanceState.getString(STATE_TEXT);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TEXT, mText);
    }

    @Override
    @NonNull
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_base_input, container, false);

        TextView input = (TextView) view.findViewById(R.id.textInput);
        input.addTextChangedListener(new TextChangeWatcher());
        view.findViewById(R.id.submitButton).setOnClickListener(new SubmitClickListener());

        // canPostPhoto must not return null, because the Boolean is unboxed here. When it returns
        // true, the host activity must be a CommentsActivity for PickImageListener's cast to work.
        if (canPostPhoto()) {
            view.findViewById(R.id.take_photo).setVisibility(View.VISIBLE);
            view.findViewById(R.id.take_photo).setOnClickListener(new PickImageListener());
        }

        return view;
    }

    public abstract Boolean canPostPhoto();

    @Override
    protected void bindContentView(@NonNull View contentView) {
        TextView input = (TextView) contentView.findViewById(R.id.textInput);
        input.setText(mText);
    }

    /**
     * Sets the displayed text.
     *
     * This will force a rebind of the View if needed.
     */
    protected void setText(@Nullable String newText) {
        // Unchanged text skips the rebind. rebindContentView does nothing unless the state is
        // READY with a live view; in that case the new text appears at the next bind, because
        // bindContentView reads mText.
        if (!Objects.equals(newText, mText)) {
            mText = Objects.nonNullOrDefault(newText, "");
            rebindContentView();
        }
    }

    /**
     * @return Text displayed by the input. Never {@code null}.
     */
    @NonNull
    protected String getText() {
        return Objects.nonNullOrDefault(mText, "");
    }

    /**
     * Subclass should override this method and take any required actions to submit and post the data.
     */
    protected abstract void submit();

    private class TextChangeWatcher extends SimpleTextWatcher {
        @Override
        protected void onTextChanged(@NonNull String newText) {
            // Records typing directly rather than through setText, so edits update the saved text
            // without rebinding the view.
            if (!Objects.equals(newText, mText)) {
                mText = newText;
            }
        }
    }

    private class SubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(@NonNull View view) {
            submit();
        }
    }

    private class PickImageListener implements View.OnClickListener {
        @Override
        public void onClick(@NonNull View view) {
            ((CommentsActivity) getActivity()).pickImage();
        }
    }

}
