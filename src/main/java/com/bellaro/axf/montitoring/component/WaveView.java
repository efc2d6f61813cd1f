package com.bellaro.axf.montitoring.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水位圆. A circle filled with water up to the day's share of the step goal, with two waves on the
 * water's surface. WaveHelper moves the level and the waves.
 */
public class WaveView extends View {

	/** Height of the water, 0 (empty) to 1 (full). */
	private float waterLevelRatio = 0f;

	/** Sideways position of the waves, one wave length being 1. */
	private float waveShiftRatio = 0f;

	/** Height of a wave against the circle's diameter. */
	private float amplitudeRatio = 0.04f;

	private Paint behindWavePaint;
	private Paint frontWavePaint;
	private Paint borderPaint;
	private Path wavePath = new Path();
	private Path circlePath = new Path();

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		behindWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		behindWavePaint.setStyle(Paint.Style.FILL);
		behindWavePaint.setColor(Color.parseColor("#7781C784"));
		frontWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		frontWavePaint.setStyle(Paint.Style.FILL);
		frontWavePaint.setColor(Color.parseColor("#AA81C784"));
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(0);
	}

	/**
	 * 圆的边框: width in pixels (0 draws none) and colour.
	 */
	public void setBorder(int width, int color) {
		borderPaint.setStrokeWidth(width);
		borderPaint.setColor(color);
		invalidate();
	}

	public void setWaterLevelRatio(float waterLevelRatio) {
		this.waterLevelRatio = Math.max(0f, Math.min(1f, waterLevelRatio));
		invalidate();
	}

	public float getWaveShiftRatio() {
		return waveShiftRatio;
	}

	public void setWaveShiftRatio(float waveShiftRatio) {
		this.waveShiftRatio = waveShiftRatio - (float) Math.floor(waveShiftRatio);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float border = borderPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		float radius = size / 2f - border;
		if (radius <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;

		if (waterLevelRatio > 0) {
			canvas.save();
			circlePath.reset();
			circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
			canvas.clipPath(circlePath);
			drawWave(canvas, cx - radius, cy - radius, radius * 2, waveShiftRatio + 0.25f, behindWavePaint);
			drawWave(canvas, cx - radius, cy - radius, radius * 2, waveShiftRatio, frontWavePaint);
			canvas.restore();
		}
		if (border > 0) {
			canvas.drawCircle(cx, cy, size / 2f - border / 2f, borderPaint);
		}
	}

	/**
	 * Fills below a sine wave laid over the water line of the square left, top, diameter.
	 */
	private void drawWave(Canvas canvas, float left, float top, float diameter, float shift, Paint paint) {
		float waterLine = top + (1f - waterLevelRatio) * diameter;
		float amplitude = amplitudeRatio * diameter;
		wavePath.reset();
		wavePath.moveTo(left, top + diameter);
		for (float x = 0; x <= diameter; x += 4) {
			double angle = 2 * Math.PI * (x / diameter + shift);
			wavePath.lineTo(left + x, waterLine + amplitude * (float) Math.sin(angle));
		}
		wavePath.lineTo(left + diameter, top + diameter);
		wavePath.close();
		canvas.drawPath(wavePath, paint);
	}
}
