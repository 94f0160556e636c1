/*
 * Runs a pooled sprite emitter over a view: a fixed number of particles is built up front, and a
 * Timer task advances a simulated clock in 50 ms steps. Each tick moves idle particles into the
 * active list until the emitted count catches up with rate × time, then updates every active
 * particle and returns expired ones to the pool. Active particles are drawn by an overlay view
 * added to the parent, which shares the list under its lock. Callers chain the initializer
 * setters, then call emitFromView or emitCentered, which sets the emission area and starts the
 * timer.
 */
package com.almevia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import com.almevia.initializers.DpVelocityInitializer;
import com.almevia.initializers.Initializer;
import com.almevia.initializers.RotationInitializer;
import com.almevia.initializers.VelocityInitializer;
import com.almevia.system.modifiers.Modifier;

public class ParticleSystem
{
  private ViewGroup parent;
  private ParticleView overlay;
  private Timer timer;
  private TickTask tickTask;
  /**
   * Particles per millisecond; 25 per second gives 0.025.
   */
  private float emitRate;
  private long elapsedTime = 0;
  /**
   * -1 means emit with no end time; start sets it.
   */
  private long stopTime;
  private Random random;

  /**
   * Emission box relative to the parent; placeAt fills it and randomBetween samples it.
   */
  private int minX;
  private int maxX;
  private int minY;
  private int maxY;
  private int emittedCount;
  private float density;

  private int particleCount;
  private long duration;
  /**
   * The parent's window position, subtracted in placeAt so that emitter coordinates become
   * relative to the parent.
   */
  private int[] location;

  /**
   * This list is passed to the overlay through setParticles, so additions and removals on the
   * timer thread happen under its lock.
   */
  private final ArrayList<Particle> activeParticles = new ArrayList<>();
  /**
   * Pool of particles not on screen; its size caps how many can be active at once.
   */
  private ArrayList<Particle> idleParticles;
  private List<Initializer> initializers;
  private List<Modifier> modifiers;

  public ParticleSystem(Activity activity, int maxParticles, int drawableResource, long timeToLive)
  {
    this(activity, maxParticles, activity.getResources().getDrawable(drawableResource), timeToLive, android.R.id.content);
  }

  public ParticleSystem(Activity activity, int maxParticles, Drawable drawable, long timeToLive, int parentViewId)
  {
    this(activity.findViewById(parentViewId), maxParticles, drawable, timeToLive);
  }

  private ParticleSystem(ViewGroup parentView, int maxParticles, long timeToLive)
  {
    random = new Random();
    location = new int[2];

    setParent(parentView);

    this.modifiers = new ArrayList<>();
    this.initializers = new ArrayList<>();

    this.particleCount = maxParticles;
    this.idleParticles = new ArrayList<>();

    this.duration = timeToLive;

    // Pixels per dp from the horizontal dpi, so 320 dpi gives 2.
    density = parentView.getContext().getResources().getDisplayMetrics().xdpi / 160.0F;
  }

  public ParticleSystem(ViewGroup parentView, int maxParticles, Drawable drawable, long timeToLive)
  {
    this(parentView, maxParticles, timeToLive);
    if (drawable instanceof AnimationDrawable)
    {
      AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
      for (int i = 0; i < particleCount; ++i)
      {
        this.idleParticles.add(new AnimatedParticle(animationDrawable));
      }
    } else
    {
      Bitmap bitmap;
      // A bitmap drawable's own bitmap is shared by every particle; any other drawable is drawn
      // once into a new bitmap of its intrinsic size.
      if (drawable instanceof BitmapDrawable)
      {
        bitmap = ((BitmapDrawable) drawable).getBitmap();
      } else
      {
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
      }

      for (int i = 0; i < particleCount; ++i)
      {
        this.idleParticles.add(new Particle(bitmap));
      }
    }
  }

  private void start(int particlesPerSecond)
  {
    if (timer != null)
    {
      // A second start replaces the first: its ticks stop and its overlay goes.
      timer.cancel();
      parent.removeView(overlay);
    }
    emittedCount = 0;
    emitRate = particlesPerSecond / 1000.0F;
    overlay = new ParticleView(parent.getContext());
    overlay.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
    {
      @Override
      public void onViewAttachedToWindow(View view)
      {
      }

      // Leaving the screen detaches the overlay, and that ends the ticks.
      @Override
      public void onViewDetachedFromWindow(View view)
      {
        timer.cancel();
      }
    });
    parent.addView(overlay);
    stopTime = -1;
    overlay.setParticles(activeParticles);
    scheduleEmission(particlesPerSecond);
    tickTask = new TickTask(this);
    timer = new Timer();
    // The first tick runs at once, then one every 50 ms on the timer's thread.
    timer.schedule(tickTask, 0L, 50L);
  }

  private void emitParticle(long currentTime)
  {
    Particle p = idleParticles.remove(0);
    p.reset();

    for (int i = 0; i < initializers.size(); ++i)
    {
      initializers.get(i).initialize(p, random);
    }

    // Each emission gets a random point in the box; a zero-width box yields its single point.
    int x = randomBetween(minX, maxX);
    int y = randomBetween(minY, maxY);

    p.setOrigin(duration, x, y);
    p.init(currentTime, modifiers);
    synchronized (activeParticles)
    {
      activeParticles.add(p);
    }
    ++emittedCount;
  }

  private boolean hasFlag(int flags, int flag)
  {
    return (flags & flag) == flag;
  }

  /**
   * Returns a value in [min, max), or in [max, min) when reversed, so 10 and 20 give 10 to 19.
   * Equal bounds return min without calling nextInt, which would reject a zero bound.
   */
  private int randomBetween(int min, int max)
  {
    if (min != max)
    {
      if (min < max)
      {
        min += random.nextInt(max - min);
      } else
      {
        min = random.nextInt(min - max) + max;
      }
    }

    return min;
  }

  private void scheduleEmission(int particlesPerSecond)
  {
    if (particlesPerSecond != 0)
    {
      // Zero while elapsedTime / 1000 is below particlesPerSecond, as on a first start when
      // elapsedTime is 0, so no catch-up ticks run.
      long framesPerEmission = elapsedTime / 1000L / particlesPerSecond;
      if (framesPerEmission != 0L)
      {
        long frameLength = elapsedTime / framesPerEmission;

        for (int i = 1; i <= framesPerEmission; ++i)
        {
          tick(i * frameLength + 1L);
        }
      }
    }
  }

  private void tick(long currentTime)
  {
    // Emits while the pool has particles, any stop time is still ahead, and emittedCount is below
    // rate × time: at 25 per second the tick at 200 ms brings the total to 5, and the tick at 0
    // emits none.
    while ((stopTime > 0 && currentTime < stopTime || stopTime == -1) && !idleParticles.isEmpty() && emittedCount < emitRate * currentTime)
    {
      emitParticle(currentTime);
    }

    synchronized (activeParticles)
    {
      for (int i = 0; i < activeParticles.size(); i++)
      {
        if (!activeParticles.get(i).update(currentTime))
        {
          Particle p = activeParticles.remove(i);
          // Stepping back keeps the element shifted into slot i from being skipped.
          --i;
          idleParticles.add(p);
        }
      }
    }

    // postInvalidate rather than invalidate, because this runs on the timer thread.
    overlay.postInvalidate();
  }

  private void placeAt(View at, int align)
  {
    int[] viewLocation = new int[2];
    at.getLocationInWindow(viewLocation);
    // LEFT and RIGHT contain the bit that CENTER_HORIZONTAL tests, so they must be checked first;
    // TOP and BOTTOM likewise come before CENTER_VERTICAL.
    if (hasFlag(align, Gravity.LEFT))
    {
      minX = viewLocation[0] - location[0];
      maxX = minX;
    } else if (hasFlag(align, Gravity.RIGHT))
    {
      minX = viewLocation[0] + at.getWidth() - location[0];
      maxX = minX;
    } else if (hasFlag(align, Gravity.CENTER_HORIZONTAL))
    {
      minX = viewLocation[0] + at.getWidth() / 2 - location[0];
      maxX = minX;
    } else
    {
      minX = viewLocation[0] - location[0];
      maxX = viewLocation[0] + at.getWidth() - location[0];
    }

    if (hasFlag(align, Gravity.TOP))
    {
      minY = viewLocation[1] - location[1];
      maxY = minY;
    } else if (hasFlag(align, Gravity.BOTTOM))
    {
      minY = viewLocation[1] + at.getHeight() - location[1];
      maxY = minY;
    } else if (hasFlag(align, Gravity.CENTER_VERTICAL))
    {
      minY = viewLocation[1] + at.getHeight() / 2 - location[1];
      maxY = minY;
    } else
    {
      minY = viewLocation[1] - location[1];
      maxY = viewLocation[1] + at.getHeight() - location[1];
    }
  }

  public float dpToPx(float dp)
  {
    return density * dp;
  }

  public ParticleSystem addVelocity(float minSpeed, float maxSpeed, int minAngle, int maxAngle)
  {
    // Raises maxAngle by whole turns until it is not below minAngle, so 300 to 30 becomes 300 to
    // 390.
    for (; maxAngle < minAngle; maxAngle += 360)
      ;

    initializers.add(new DpVelocityInitializer(dpToPx(minSpeed), dpToPx(maxSpeed), minAngle, maxAngle));
    return this;
  }

  /**
   * Speed and angle are passed as given, with no dp conversion, unlike addVelocity.
   */
  public ParticleSystem addFixedVelocity(float speed, int angle)
  {
    initializers.add(new VelocityInitializer(speed, speed, angle, angle));
    return this;
  }

  public ParticleSystem addFixedRotationSpeed(float rotationSpeed)
  {
    initializers.add(new RotationInitializer(rotationSpeed, rotationSpeed));
    return this;
  }

  public ParticleSystem setParent(ViewGroup newParent)
  {
    parent = newParent;
    if (parent != null)
    {
      // The parent's window position is read once here, and placeAt uses this cached value.
      parent.getLocationInWindow(location);
    }
    return this;
  }

  public void emitCentered(View emitter, int particlesPerSecond)
  {
    // Gravity.CENTER combines both center flags, so every particle starts at the view's midpoint.
    emitFromView(emitter, Gravity.CENTER, particlesPerSecond);
  }

  public void emitFromView(View emitter, int align, int particlesPerSecond)
  {
    placeAt(emitter, align);
    start(particlesPerSecond);
  }

  // Advances the owning system by one 50 ms frame; holds it weakly so the timer does not keep it alive.
  private static class TickTask
          extends TimerTask
  {
    private final WeakReference<ParticleSystem> owner;

    public TickTask(ParticleSystem owner)
    {
      this.owner = new WeakReference<>(owner);
    }

    @Override
    public void run()
    {
      if (owner.get() != null)
      {
        ParticleSystem system = owner.get();
        // The tick time is the system's own counter, so the first tick sees 0 and each later tick
        // 50 ms more.
        system.tick(system.elapsedTime);
        system.elapsedTime += 50L;
      }
    }
  }
}
