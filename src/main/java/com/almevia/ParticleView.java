package com.almevia;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

/**
 * The overlay a ParticleSystem adds to its parent. It draws the system's live particles.
 */
public class ParticleView extends View
{
  private ArrayList<Particle> particles;

  public ParticleView(Context context)
  {
    super(context);
  }

  public void setParticles(ArrayList<Particle> particles)
  {
    this.particles = particles;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // The system adds and removes particles under the same lock on its timer thread.
    synchronized (particles)
    {
      for (int i = 0; i < particles.size(); i++)
      {
        particles.get(i).draw(canvas);
      }
    }
  }
}
