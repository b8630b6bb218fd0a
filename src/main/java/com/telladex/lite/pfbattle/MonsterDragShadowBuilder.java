package com.telladex.lite.pfbattle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The drag shadow is a plain light gray box the size of the dragged row.
 */
final class MonsterDragShadowBuilder extends View.DragShadowBuilder {
  /**
   * Static, so each new builder replaces the drawable shared with any earlier builder.
   */
  private static Drawable shadowDrawable;

  public MonsterDragShadowBuilder(View v) {
    super(v);
    shadowDrawable = new ColorDrawable(Color.LTGRAY);
  }

  @Override public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
    // The shadow has the full width of the original View.
    int width = getView().getWidth();

    // The shadow has the full height of the original View.
    int height = getView().getHeight();

    // The drawable that you draw in onDrawShadow() is stretched or shrunk
    // to this size.
    shadowDrawable.setBounds(0, 0, width, height);

    // Set the size parameter's width and height values.
    // These get back to the system through the size parameter.
    shadowSize.set(width, height);

    // Set the touch point's position to be in the middle of the drag
    // shadow.
    // This means the user's finger, when touching the screen, is covering
    // the midpoint of the shadow.
    shadowTouchPoint.set(width / 2, height / 2);
  }

  @Override public void onDrawShadow(Canvas canvas) {
    // Draw the content of the drawable onto the canvas.
    // The drawable object has been configured with the
    // dimensions given to the system through the size parameters passed
    // in onProvideShadowMetrics().
    shadowDrawable.draw(canvas);
  }
};
