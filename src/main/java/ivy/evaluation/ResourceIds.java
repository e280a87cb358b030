/*
 * Gathers the rating prompt's style, layout, view and colour resource ids into nested constant
 * holders, one per resource type, so prompt code reads them from one place.
 */
package ivy.evaluation;

import com.android.client.R;

/**
 * The rating prompt's resources, as generated into the app's R.
 */
public final class ResourceIds {
    public static final class StyleIds {
        public static final int hc_add_dialog = R.style.hc_add_dialog;
    }

    public static final class LayoutIds {
        public static final int ivy_evaluation_favorable_dialog_two = R.layout.ivy_evaluation_favorable_dialog_two;
        public static final int ivy_evaluation_favorable_type_two_mail = R.layout.ivy_evaluation_favorable_type_two_mail;
        public static final int ivy_evaluation_favorable_type_two_five_star = R.layout.ivy_evaluation_favorable_type_two_five_star;
    }

    /**
     * Views the prompt looks up: the app name text, the two mail form fields, and the submit, five
     * star and mail buttons; RatingPromptTest finds them by these same ids.
     */
    public static final class ViewIds {
        public static final int ivy_evaluation_good_evaluation_app_name = R.id.ivy_evaluation_good_evaluation_app_name;
        public static final int ivy_evaluation_favorable_type_two_edit_one = R.id.ivy_evaluation_favorable_type_two_edit_one;
        public static final int ivy_evaluation_favorable_type_two_edit_two = R.id.ivy_evaluation_favorable_type_two_edit_two;
        public static final int ivy_evaluation_btn_submit = R.id.ivy_evaluation_btn_submit;
        public static final int ivy_evaluation_btn_five_star = R.id.ivy_evaluation_btn_five_star;
        public static final int ivy_evaluation_btn_mail = R.id.ivy_evaluation_btn_mail;
    }

    /**
     * Underline colours of the mail form fields for the focused and unfocused state, as
     * RatingPromptTest checks by drawing a field.
     */
    public static final class ColorIds {
        public static final int ivy_evaluation_edit_focus = R.color.ivy_evaluation_edit_focus;
        public static final int ivy_evaluation_edit_unfocus = R.color.ivy_evaluation_edit_unfocus;
    }
}
