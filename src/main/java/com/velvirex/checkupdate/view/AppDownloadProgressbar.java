/*
 * Draws a download bar as a white rounded track with a gradient-filled rounded bar on top. The
 * bar's width is progress times the view width, so progress is a fraction from 0 to 1. setProgress
 * stores the value and invalidates the view to trigger onDraw. The constructor replaces the two
 * gradient colors, and a solid blur gives the filled part a soft edge.
 */
package com.velvirex.checkupdate.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class AppDownloadProgressbar extends View {

  private Context context;
  /**
   * 渐变颜色数组
   */
  private int[] SECTION_COLORS = {Color.GREEN, Color.YELLOW};
  /**
   * Left and top stay at 2. Right and bottom are reset on each draw, leaving a 2 px margin on
   * every side.
   */
  private RectF rectFB = new RectF(2, 2, 0, 0);
  private RectF rectFF = new RectF(2, 2, 0, 0);
  private LinearGradient shader;
  // 创建模糊效果
  private MaskFilter filter = new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID);
  private float progress;

  public AppDownloadProgressbar(Context context) {
    this(context, null);
  }

  public AppDownloadProgressbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    this.progress = 0;
    // BlurMaskFilter is not supported with hardware acceleration, so the view draws on a software
    // layer.
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    SECTION_COLORS[0] = Color.parseColor("#f7872c");
    SECTION_COLORS[1] = Color.parseColor("#ff5400");
  }

  public float getProgress() {
    return progress;
  }

  public void setProgress(float progress) {
    this.progress = progress;
    this.invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setMaskFilter(null);

    final float width = getWidth();
    final float height = getHeight();


    // Half the inner height makes both ends semicircular; a height of 22 gives a radius of 10.
    float radius = (height - 2) / 2;

    paint.setColor(Color.WHITE);
    rectFB.right = width - 2;
    rectFB.bottom = height - 2;
    canvas.drawRoundRect(rectFB, radius, radius, paint);

    // At or below 0.001 only the track is drawn. At width 300 and progress 0.5 the bar ends at
    // 150, and the gradient is stretched across just that filled part.
    if (progress > 0.001f) {
      shader = new LinearGradient(2, 2, progress * width, height - 2, SECTION_COLORS, null, Shader.TileMode.MIRROR);
      paint.setShader(shader);
      rectFF.right = progress * width;
      rectFF.bottom = height - 2;
      paint.setMaskFilter(filter);
      canvas.drawRoundRect(rectFF, radius, radius, paint);
    }
  }
}
