package com.dralario.camerascanner.csjutils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;

/**
 * The app's own dislike dialog for a banner: one row a filter word, and the personalization
 * prompt when the ad has one.
 */
public class DislikeDialog extends Dialog {
    private final DislikeInfo dislikeInfo;
    private OnDislikeItemClick onDislikeItemClick;
    private OnPersonalizationPromptClick onPersonalizationPromptClick;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final FilterWord filterWord : dislikeInfo.getFilterWords()) {
            list.addView(row(filterWord.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDislikeItemClick != null) {
                        onDislikeItemClick.onItemClick(filterWord);
                    }
                    dismiss();
                }
            }));
        }
        final PersonalizationPrompt prompt = dislikeInfo.getPersonalizationPrompt();
        if (prompt != null) {
            list.addView(row(prompt.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPersonalizationPromptClick != null) {
                        onPersonalizationPromptClick.onClick(prompt);
                    }
                }
            }));
        }
        setContentView(list);
    }

    private TextView row(String text, View.OnClickListener listener) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setPadding(32, 24, 32, 24);
        row.setOnClickListener(listener);
        return row;
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }

    public void setOnPersonalizationPromptClick(OnPersonalizationPromptClick onPersonalizationPromptClick) {
        this.onPersonalizationPromptClick = onPersonalizationPromptClick;
    }

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    public interface OnPersonalizationPromptClick {
        void onClick(PersonalizationPrompt personalizationPrompt);
    }
}
