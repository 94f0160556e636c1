/*
 * Represents one bitmap particle whose position and rotation are computed in closed form from the
 * time since emission. Its owner calls setOrigin and init when emitting, update on each frame
 * until it returns false, then draw; reset restores only scale and alpha before reuse.
 */
package com.almevia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.List;

import com.almevia.system.modifiers.Modifier;

public class Particle
{
  public float accelerationX;
  public float accelerationY;
  public int alpha = 255;
  protected Bitmap bitmap;
  private Matrix matrix = new Matrix();
  private List<Modifier> modifiers;
  private Paint paint = new Paint();
  private long lifetime;

  public float initialRotation = 0.0F;
  private float initialX;
  private float initialY;
  private int pivotX;
  private int pivotY;
  private float rotation;

  public float rotationSpeed = 0.0F;
  public float scale = 1.0F;
  protected long startTime;
  public float velocityX = 0.0F;
  public float velocityY = 0.0F;
  public float x;
  public float y;

  protected Particle()
  {
  }

  public Particle(Bitmap bitmap)
  {
    this();
    this.bitmap = bitmap;
  }

  public Particle init(long time, List<Modifier> modifiers)
  {
    this.startTime = time;
    this.modifiers = modifiers;
    return this;
  }

  public void reset()
  {
    this.scale = 1.0F;
    this.alpha = 255;
  }

  /**
   * Centers the bitmap on the origin by storing its top-left corner: a 40×40 bitmap at (100, 50)
   * starts at (80, 30). The half-size pivot is reused for rotation and scaling in draw.
   */
  public void setOrigin(long lifetime, float originX, float originY)
  {
    pivotX = bitmap.getWidth() / 2;
    pivotY = bitmap.getHeight() / 2;
    initialX = (originX - pivotX);
    initialY = (originY - pivotY);
    x = initialX;
    y = initialY;
    this.lifetime = lifetime;
  }

  public void draw(Canvas canvas)
  {
    matrix.reset();
    matrix.postRotate(rotation, pivotX, pivotY);
    matrix.postScale(scale, scale, pivotX, pivotY);
    matrix.postTranslate(x, y);

    paint.setAlpha(alpha);
    canvas.drawBitmap(bitmap, matrix, paint);
  }

  // Returns false once the particle has outlived its lifetime.
  public boolean update(long time)
  {
    long elapsed = time - startTime;

    if (elapsed > lifetime)
    {
      return false;
    } else
    {
      // With times in milliseconds, as ParticleSystem passes them, velocity is pixels per ms and
      // acceleration pixels per ms²; rotationSpeed is degrees per second, hence the division by
      // 1000.
      x = (initialX + velocityX * elapsed + accelerationX * elapsed * elapsed);
      y = (initialY + velocityY * elapsed + accelerationY * elapsed * elapsed);
      rotation = (initialRotation + (rotationSpeed * elapsed) / 1000.0F);

      for (int i = 0; i < modifiers.size(); ++i)
      {
        modifiers.get(i).apply(this, elapsed);
      }
    }

    return true;
  }
}
