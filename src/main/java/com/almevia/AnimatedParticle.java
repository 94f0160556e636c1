package com.almevia;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

/**
 * A particle that shows the frames of an AnimationDrawable, looping through them by their
 * durations as it ages.
 */
public class AnimatedParticle extends Particle
{
  private AnimationDrawable animationDrawable;
  private int totalDuration;

  public AnimatedParticle(AnimationDrawable animationDrawable)
  {
    this.animationDrawable = animationDrawable;
    bitmap = frameBitmap(0);
    for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++)
    {
      totalDuration += animationDrawable.getDuration(i);
    }
  }

  private Bitmap frameBitmap(int index)
  {
    return ((BitmapDrawable) animationDrawable.getFrame(index)).getBitmap();
  }

  @Override
  public boolean update(long time)
  {
    boolean alive = super.update(time);
    if (alive)
    {
      // For example, frames of 100 ms and 200 ms show the second frame from 100 ms to 299 ms of
      // age, then the first again from 300 ms.
      long age = (time - startTime) % totalDuration;
      long frameEnd = 0;
      for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++)
      {
        frameEnd += animationDrawable.getDuration(i);
        if (age < frameEnd)
        {
          bitmap = frameBitmap(i);
          break;
        }
      }
    }
    return alive;
  }
}
