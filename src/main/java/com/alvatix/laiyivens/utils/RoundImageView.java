/*
 * Draws a bitmap drawable clipped to a circle by painting a circle with a bitmap shader whose
 * matrix scales and centres the picture. The circle's diameter is the smaller side of the padded
 * content area, and the picture is scaled so that its shorter side fills that diameter. Any other
 * drawable, or a missing bitmap, is left to the normal ImageView drawing.
 */
package com.alvatix.laiyivens.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its bitmap as a circle: the picture is scaled to cover the largest
 * circle that fits the view (centre crop) and everything outside that circle is left out.
 * Drawables that are not bitmaps are drawn as a plain ImageView draws them.
 */
public class RoundImageView extends ImageView {

	/**
	 * Anti-aliasing smooths the circle's edge.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on every draw instead of being allocated again, because onDraw can run often.
	 */
	private final Matrix shaderMatrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Other drawable types, such as colours or vectors, have no bitmap for the shader.
		if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// Padding is taken off, so the circle sits inside the padded area.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Draws nothing at all when the content area has no room or the bitmap is empty, which
		// also avoids dividing by zero below.
		if (width <= 0 || height <= 0 || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return;
		}
		float diameter = Math.min(width, height);
		// For example, a 200x100 content area and a 400x300 bitmap give a diameter of 100 and a
		// scale of 100/300. The bitmap becomes about 133x100 and covers the circle.
		float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;

		// centre the scaled bitmap on the circle's centre
		shaderMatrix.setScale(scale, scale);
		// The scale is applied first, then the translation, so the offsets are in scaled pixels
		// and put the bitmap's centre on (cx, cy).
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP repeats the edge pixels, but after the centre-crop scale the bitmap already covers
		// the whole circle.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		// Only the circle is painted, so the parts of the bitmap outside it are never drawn.
		canvas.drawCircle(cx, cy, diameter / 2f, paint);
	}
}
