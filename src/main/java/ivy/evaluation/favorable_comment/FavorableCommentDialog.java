/*
 * Shows a rating prompt inside an AlertDialog and reports the user's choice through
 * FavorableCommentCallback. showDialog inflates three layouts up front: the main prompt, a mail
 * form and a five-star view. Tapping the five-star button cancels the dialog, reports true with
 * null title and content, then shows the five-star view in a WidgetContainer window. Tapping mail
 * swaps the dialog content to the mail form, whose submit button cancels the dialog and reports
 * false with the two typed texts. The container window is removed by dismissWidget when its
 * listener sees back, menu or a tap.
 */
package ivy.evaluation.favorable_comment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import ivy.evaluation.ResourceIds;

public class FavorableCommentDialog {

    private Dialog dialog;
    private Context context;

    private View dialogView;
    private View mailView;
    private View fiveStarView;

    private TextView appNameView;
    private TextView submitButton;
    private TextView fiveStarButton;
    private TextView mailButton;
    private EditText titleEdit;
    private EditText contentEdit;
    private WidgetContainer widgetContainer;

    /**
     * Every event closes the container; back and menu return false, so WidgetContainer still
     * passes the key on to the default FrameLayout key handling.
     */
    private WidgetContainer.WidgetListener widgetListener = new WidgetContainer.WidgetListener() {
        @Override
        public boolean onBackPressed() {
            dismissWidget();
            return false;
        }

        @Override
        public boolean onMenuPressed() {
            dismissWidget();
            return false;
        }

        @Override
        public void onContainerClicked() {
            dismissWidget();
        }
    };

    public FavorableCommentDialog(Context context) {
        this.context = context;
    }

    /**
     * Does nothing until the five-star button has created a container, since the field stays null
     * until then; removeAllViews takes fiveStarView out of the container after the window is gone.
     */
    private void dismissWidget() {
        if (widgetContainer != null) {
            widgetContainer.detach();
            widgetContainer.removeAllViews();
        }
    }

    /**
     * Each call builds a fresh dialog and re-inflates all three views, replacing the earlier
     * fields; the two-argument Builder takes a theme resource, hence the API 11 target.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showDialog(final String appName, final FavorableCommentCallback callback) {

        dialog = new AlertDialog.Builder(context, ResourceIds.StyleIds.hc_add_dialog).create();
        dialog.show();
        // The window content is set only after show, because showing an AlertDialog installs its
        // own layout into the window and would replace an earlier one.
        Window window = dialog.getWindow();

        dialogView = LayoutInflater.from(context).inflate(
                ResourceIds.LayoutIds.ivy_evaluation_favorable_dialog_two, null);
        mailView = LayoutInflater.from(context).inflate(
                ResourceIds.LayoutIds.ivy_evaluation_favorable_type_two_mail, null);
        fiveStarView = LayoutInflater.from(context).inflate(
                ResourceIds.LayoutIds.ivy_evaluation_favorable_type_two_five_star, null);
        window.setContentView(dialogView);
        // A transparent background leaves only the inflated layout visible, with no theme frame
        // around it.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditTexts of the mail form raise the soft
        // keyboard in this dialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        appNameView = dialogView
                .findViewById(ResourceIds.ViewIds.ivy_evaluation_good_evaluation_app_name);
        // For appName "Notes" the label reads "If you like Notes please give".
        appNameView.setText("If you like " + appName + " please give");
        // The edit fields and submit button are looked up in mailView, not dialogView, before the
        // mail form is ever shown.
        titleEdit = mailView.findViewById(
                ResourceIds.ViewIds.ivy_evaluation_favorable_type_two_edit_one);
        contentEdit = mailView.findViewById(
                ResourceIds.ViewIds.ivy_evaluation_favorable_type_two_edit_two);
        submitButton = mailView.findViewById(ResourceIds.ViewIds.ivy_evaluation_btn_submit);
        fiveStarButton = dialogView
                .findViewById(ResourceIds.ViewIds.ivy_evaluation_btn_five_star);
        mailButton = dialogView
                .findViewById(ResourceIds.ViewIds.ivy_evaluation_btn_mail);
        fiveStarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the callback runs; the five-star view then goes
                // into a separate overlay window built with the builder defaults, so it is full
                // screen, focusable and not draggable.
                dialog.cancel();
                if (callback != null) {
                    callback.onResult(true, null, null);
                }
                widgetContainer = new WidgetContainer.WidgetContainerBuilder().build(context);
                widgetContainer.addView(fiveStarView);
                widgetContainer.attach();
                // This listener is what later closes the overlay, through dismissWidget.
                widgetContainer.setWidgetListener(widgetListener);
            }
        });
        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the prompt layout with the mail form inside the same dialog, leaving it
                // open.
                dialog.setContentView(mailView);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (callback != null) {
                    // Texts are read at submit time; empty fields give empty strings, not null.
                    callback.onResult(false, titleEdit.getText().toString(),
                            contentEdit.getText().toString());
                }
            }
        });

    }

    public interface FavorableCommentCallback {
        /**
         * fiveStar is true with null title and content on the five-star path, and false with the
         * two mail texts on submit.
         */
        void onResult(boolean fiveStar, String title, String content);
    }
}
