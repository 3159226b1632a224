/*
 * An ImageView that skips the normal image drawing and paints the current drawable as a
 * centre-cropped circle, via a BitmapShader, inside the padded area. The ring, shadow and pressed
 * overlay are read once from the CircularImageView attributes in the constructor. onDraw chooses
 * the ring from hasBorder, or from the selector stroke while pressed with the selector on, and
 * shrinks the image circle by that ring's width. drawableStateChanged forces a redraw so the
 * pressed look follows touch state. super.onDraw is never called, so scaleType and the image
 * matrix have no effect.
 */
package com.rentelix.garvatia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garvatia.naturegas.R;

/**
 * 圆形头像：图片居中裁成圆形显示，可带边框、阴影和按下时的遮罩（R.styleable.CircularImageView）。
 * getDrawable()仍是设置进来的图片。
 */
public class CircleImageView extends ImageView {

	private boolean hasBorder;
	private int borderWidth;
	private boolean hasSelector;
	private int selectorStrokeWidth;
	private boolean hasShadow;

	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint selectorStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);
		hasBorder = a.getBoolean(R.styleable.CircularImageView_border, false);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircularImageView_border_width, (int) (2 * density));
		borderPaint.setColor(a.getColor(R.styleable.CircularImageView_border_color, Color.WHITE));
		hasSelector = a.getBoolean(R.styleable.CircularImageView_selector, false);
		selectorPaint.setColor(a.getColor(R.styleable.CircularImageView_selector_color, 0x4D000000));
		selectorStrokeWidth = a.getDimensionPixelSize(R.styleable.CircularImageView_selector_stroke_width,
				(int) (2 * density));
		selectorStrokePaint.setColor(a.getColor(R.styleable.CircularImageView_selector_stroke_color, Color.BLUE));
		hasShadow = a.getBoolean(R.styleable.CircularImageView_shadow, false);
		a.recycle();
		// On shapes, setShadowLayer needs a software layer under hardware acceleration, so the
		// view switches layers only when a shadow is requested. The shadow is set on borderPaint
		// alone, so it shows only when the border ring is drawn.
		if (hasShadow) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Only the selector look depends on pressed state, so other views skip the extra redraw.
		if (hasSelector) {
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// The size check also keeps toBitmap from creating a zero-sized bitmap for drawables with
		// no intrinsic size.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			return;
		}
		// Worked example: a 200x150 view with padding 10 on every side gives inner = min(180, 130)
		// = 130, radius 65 and centre (100, 75). A 4px border then leaves imageRadius 61.
		int inner = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		int stroke = hasBorder ? borderWidth : 0;
		if (hasSelector && isPressed()) {
			stroke = selectorStrokeWidth;
		}
		float radius = inner / 2f;
		float imageRadius = radius - stroke;

		// 居中裁剪：短边缩放到直径
		float scale = 2 * imageRadius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP repeats edge pixels if the scaled bitmap ever falls short of the circle.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);

		// The full-radius ring is drawn first and the smaller image circle on top, leaving a
		// visible band as wide as the stroke. The pressed overlay is drawn last, over the image.
		if (hasSelector && isPressed()) {
			canvas.drawCircle(cx, cy, radius, selectorStrokePaint);
		} else if (hasBorder) {
			canvas.drawCircle(cx, cy, radius, borderPaint);
		}
		canvas.drawCircle(cx, cy, imageRadius, bitmapPaint);
		if (hasSelector && isPressed()) {
			canvas.drawCircle(cx, cy, imageRadius, selectorPaint);
		}
	}

	/**
	 * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered into a new
	 * ARGB_8888 bitmap on every call, at its intrinsic size or the view's size when it reports
	 * none. setBounds changes the drawable's bounds as a side effect.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
