/*
 * A scratch-card view. Measuring builds an opaque cover bitmap with a background image and hint
 * text. While clearable, touches add to a path, and each draw erases that path from the cover
 * before painting the cover over the value text. When the finger lifts, a background thread
 * measures how much of the cover is transparent. Past 10% the card counts as cleared, later draws
 * leave the cover out, and the listener is told the value once. setValue supplies the prize,
 * setClearable(true) enables scratching, and reset starts a new round.
 */
package com.elnera.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnera.ttdr.R;
import com.elnera.util.LogUtil;

public class GuaGuaKa extends View
{
  /**
   * Written by the pixel-check thread and read by onDraw; once true, the cover is no longer drawn.
   */
  private boolean cleared;
  private OnGetValueListener onGetValueListener;
  private Bitmap bitmap;
  private Canvas canvas;
  private String rewardText = "奖励已经汇入您的乐币余额内";

  private String taskText = "快完成下面任务收集钻石吧！";

  private String hintText = "集满10个钻即可抽奖";

  private int width = 0;
  private int height = 0;
  /**
   * Gates touch handling and the single listener call; onDraw sets it false after notifying, so
   * the listener fires once per round.
   */
  private boolean clearable = false;
  private Rect textBounds;
  private Paint paint;
  private Paint textPaint;
  private Path path;
  private int lastX;
  private int lastY;
  private String valueText = null;
  private String scratchLabel;
  private long value = 0L;
  private Rect valueBounds;

  // erases the scratched path from the cover bitmap
  private void drawScratch()
  {
    // The path holds every stroke since it was last replaced, so the whole scratch is erased again
    // on each draw; erasing an area twice changes nothing.
    this.paint.setStyle(Paint.Style.STROKE);
    // DST_OUT with an opaque paint leaves fully transparent pixels with value 0, which the pixel
    // check counts as scratched.
    this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    this.canvas.drawPath(this.path, this.paint);
  }

  private void initPaint() {
    // A new Path drops all earlier strokes, which is how reset clears the scratch.
    this.path = new Path();
    this.paint.setColor(Color.parseColor("#c0c0c0"));
    this.paint.setAntiAlias(true);
    this.paint.setDither(true);
    this.paint.setStyle(Paint.Style.STROKE);

    this.paint.setStrokeJoin(Paint.Join.ROUND);

    this.paint.setStrokeCap(Paint.Cap.ROUND);

    this.paint.setStrokeWidth(50.0F);
  }

  /**
   * Builds a fresh cover; because onMeasure calls this, every measure pass throws away any
   * scratching done so far.
   */
  private void initCanvas(int width, int height) {
    this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    this.canvas = new Canvas(this.bitmap);

    this.paint.setStyle(Paint.Style.FILL);

    // The grey fill goes down first, so the cover stays opaque wherever the decoded image has
    // transparency; a corner radius of 0 makes this a plain rectangle.
    this.canvas.drawRoundRect(new RectF(0.0F, 0.0F, width, height), 0.0F, 0.0F, this.paint);

    this.canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.guagua_bg), null, new RectF(0.0F, 0.0F, width, height), null);

    Paint hintPaint = new Paint();
    hintPaint.setStyle(Paint.Style.FILL);
    hintPaint.setColor(Color.DKGRAY);
    hintPaint.setStrokeWidth(150.0F);
    hintPaint.setTextSize(getResources().getDimension(R.dimen.textfont18));
    hintPaint.getTextBounds(this.hintText, 0, this.hintText.length(), this.textBounds);
    // Centred horizontally and raised 50px above the vertical middle.
    this.canvas.drawText(this.hintText, getWidth() / 2 - this.textBounds.width() / 2, getHeight() / 2 + this.textBounds.height() / 2-50, hintPaint);
  }

  @Override
  @SuppressLint("DrawAllocation")
  protected void onDraw(Canvas canvas) {
    // Drawn straight on the view's canvas, under the cover bitmap drawn afterwards, so it shows
    // only through erased pixels; valueBounds is reused for both measurements.
    if ((null != this.valueText)) {
         Paint valuePaint = new Paint();
         valuePaint.setStyle(Paint.Style.FILL);
         valuePaint.setColor(Color.DKGRAY);
         valuePaint.setTextSize(getResources().getDimension(R.dimen.textfont25));
         valuePaint.setStrokeWidth(50.0F);
         valuePaint.getTextBounds(this.valueText, 0, this.valueText.length(), this.valueBounds);
         canvas.drawText(this.valueText, getWidth() / 2 - this.valueBounds.width() / 2, getHeight() / 2 + this.valueBounds.height() / 2-40, valuePaint);
         Paint rewardPaint = new Paint();
         rewardPaint.setStyle(Paint.Style.FILL);
         rewardPaint.setColor(Color.DKGRAY);
         rewardPaint.setTextSize(getResources().getDimension(R.dimen.textfont14));
         rewardPaint.setStrokeWidth(20.0F);
         rewardPaint.getTextBounds(this.rewardText, 0, this.rewardText.length(), this.valueBounds);
         canvas.drawText(this.rewardText, getWidth() / 2 - this.valueBounds.width() / 2, getHeight() / 2 + this.valueBounds.height() / 2+40, rewardPaint);
    }

    if (!this.cleared) {
      drawScratch();
      canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, null);
    }else {
        // Once cleared, the cover is skipped and the text shows in full; the listener runs only
        // while clearable is still true.
        LogUtil.logDebug("isCanClear=" + this.clearable);
        if (null == this.onGetValueListener || !this.clearable) return;
        this.onGetValueListener.onGetValue(this.value);
        this.clearable = false;
      }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    this.width = getMeasuredWidth();
    this.height = getMeasuredHeight();
    initCanvas(this.width, this.height);
  }

  public GuaGuaKa(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    this.textBounds = new Rect();
    this.paint = new Paint();
    this.path = new Path();
    this.scratchLabel = "此处刮开";
    this.valueBounds = new Rect();
    initPaint();
  }

  public GuaGuaKa(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GuaGuaKa(Context context) {
    this(context, null);
  }

  /**
   * Draws onto the cover bitmap, not the view, so it needs the canvas made in onMeasure and
   * appears on the next redraw, 30px below the middle.
   */
  public void drawTaskText() {
    this.textPaint = new Paint();
    this.textPaint.setTextSize(getResources().getDimension(R.dimen.textfont14));
    this.textPaint.setStrokeWidth(10.0F);
    this.textPaint.setColor(Color.DKGRAY);
    this.textPaint.getTextBounds(this.taskText, 0, this.taskText.length(), this.textBounds);
    this.canvas.drawText(this.taskText, getWidth() / 2 - this.textBounds.width() / 2, getHeight() / 2 + this.textBounds.height() / 2+30, this.textPaint);
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouchEvent(MotionEvent event) {
    int dx = 0;
    int dy = 0;
    // When not clearable, touches are still consumed but do nothing.
    if (this.clearable) {
      int action = event.getAction();
      int x = (int)event.getX();
      int y = (int)event.getY();

      switch (action) {
      case MotionEvent.ACTION_DOWN:
        this.lastX = x;
        this.lastY = y;
        this.path.moveTo(this.lastX, this.lastY);
        break;
      case MotionEvent.ACTION_MOVE:
        dx = Math.abs(x - this.lastX);
        dy = Math.abs(y - this.lastY);
        // Each move is compared with the previous event, not with the last point added to the
        // path, and moves of 3px or less on both axes add no segment.
        if ((dx > 3) || (dy > 3)) {
          this.path.lineTo(x, y);
        }
        this.lastX = x;
        this.lastY = y;
        break;
      case MotionEvent.ACTION_UP:
        // A new thread checks coverage on every lift; it reads the same bitmap the UI draws, and
        // uses postInvalidate to get the result back onto the UI thread.
        new Thread(this.checkPercentRunnable).start(); break;
      }

      invalidate();
    }
    return true;
  }

  // counts transparent pixels of the cover; more than 10% scratched counts as cleared
  private Runnable checkPercentRunnable = new Runnable()
  {
    // Allocated again on every run, width * height ints.
    private int[] pixels;

    public void run()
    {
      int width = GuaGuaKa.this.getWidth();
      int height = GuaGuaKa.this.getHeight();

      float area = width * height;
      float pixelCount = 0.0F;

      Bitmap bitmap = GuaGuaKa.this.bitmap;
      this.pixels = new int[width * height];

      bitmap.getPixels(this.pixels, 0, width, 0, 0, width, height);

      for (int i = 0; i < width; i++) {
        for (int j = 0; j < height; j++) {
          // Row-major index that matches the stride of width passed to getPixels.
          int index = i + j * width;
          if (this.pixels[index] == 0) ++pixelCount;
        }
      }

      // Returns when nothing is scratched or the view has no size, which also avoids dividing by
      // zero.
      if ((pixelCount <= 0.0F) || (area <= 0.0F)) return;

      // Truncates toward zero. For a 400x200 view (80000 px), 8800 clear pixels give 11 and clear
      // the card, while 8799 give 10 and do not.
      int percent = (int)(pixelCount * 100.0F / area);
      if (percent > 10) {
        LogUtil.logDebug("percent > 10");
        GuaGuaKa.this.cleared = true;
        GuaGuaKa.this.postInvalidate();
      }
    }
  };

  /**
   * Rebuilds the cover like initCanvas but draws the white scratch label above the centre; it uses
   * the stored size, so it needs an earlier measure pass.
   */
  public void drawCover()
  {
    this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
    this.canvas = new Canvas(this.bitmap);

    this.paint.setStyle(Paint.Style.FILL);

    this.canvas.drawRoundRect(new RectF(0.0F, 0.0F, this.width, this.height), 0.0F, 0.0F, this.paint);

    this.canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.guagua_bg), null, new RectF(0.0F, 0.0F, this.width, this.height), null);

    Paint labelPaint = new Paint();
    labelPaint.setStyle(Paint.Style.FILL);
    labelPaint.setColor(Color.WHITE);
    labelPaint.setStrokeWidth(300.0F);
    labelPaint.setTextSize(getResources().getDimension(R.dimen.textfont20));
    labelPaint.getTextBounds(this.scratchLabel, 0, this.scratchLabel.length(), this.textBounds);
    this.canvas.drawText(this.scratchLabel, getWidth() / 2 - this.textBounds.width() / 2, getHeight() / 2 - this.textBounds.height() / 2, labelPaint);
  }

  /**
   * Replaces the path before rebuilding the cover, and postInvalidate lets this run from any
   * thread.
   */
  public void reset() {
    initPaint();
    this.value = 0L;
    this.cleared = false;
    this.clearable = false;
    initCanvas(this.width, this.height);
    postInvalidate();
  }

  public void setClearable(boolean clearable) {
    this.clearable = clearable;
  }

  public void setOnGetValueListener(OnGetValueListener onGetValueListener) {
    this.onGetValueListener = onGetValueListener;
  }

  public void setValue(long value) {
    this.value = value;
    // A value of 25 shows as "+25"; the raw number is what the listener receives.
    this.valueText = ("+" + this.value);
    postInvalidate();
  }
  public static interface OnGetValueListener
  {
    public void onGetValue(long value);
  }
}
