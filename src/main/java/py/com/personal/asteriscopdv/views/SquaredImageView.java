/*
 * An image view that, after normal measuring, forces its height to equal its measured width, so it
 * always draws as a square sized by the width its parent allows.
 */
package py.com.personal.asteriscopdv.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquaredImageView extends AppCompatImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // The dimensions are reset only when the sides differ; for example, a 200x150 result
        // becomes 200x200.
        if (width != getMeasuredHeight()) {
            setMeasuredDimension(width, width);
        }
    }
}
