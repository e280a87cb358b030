/*
 * Builds a FavorableCommentDialog bound to the given Context; the caller then calls showDialog on
 * it.
 */
package ivy.evaluation;

import android.content.Context;

import ivy.evaluation.favorable_comment.FavorableCommentDialog;

public class FavorableCommentFactory {

    public static FavorableCommentDialog create(Context context) {
        return new FavorableCommentDialog(context);
    }
}
