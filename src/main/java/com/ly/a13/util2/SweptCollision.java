package com.ly.a13.util2;

// Collision detection for continuous motion
// Returns the centres of both boxes at the moment of contact, or null if they don't collide. Also detects overlap
public final class SweptCollision {
  /**
   * Velocities are the displacement over one step. The result is null unless the boxes already
   * overlap or make contact within that step. Results are truncated to int.
   */
  public static int[] clipSweptBox(float tile1TopLeftX, float tile1TopLeftY, float tile1Width, float tile1Height, float tile1VelocityX, float tile1VelocityY, float tile2TopLeftX, float tile2TopLeftY, float tile2Width, float tile2Height, float tile2VelocityX, float tile2VelocityY) {
    float tile1HalfWidth = tile1Width / 2.0F;
    float tile1HalfHeight = tile1Height / 2.0F;
    float tile1CenterX = tile1TopLeftX + tile1HalfWidth;
    float tile1CenterY = tile1TopLeftY + tile1HalfHeight;
    float tile2HalfWidth = tile2Width / 2.0F;
    float tile2HalfHeight = tile2Height / 2.0F;
    float tile2CenterX = tile2TopLeftX + tile2HalfWidth;
    float tile2CenterY = tile2TopLeftY + tile2HalfHeight;
    float tilesHalfWidthSum = tile1HalfWidth + tile2HalfWidth;
    float tilesHalfHeightSum = tile1HalfHeight + tile2HalfHeight;
    // Check for initial overlap
    float centerXDiff = Math.abs(tile1CenterX - tile2CenterX);
    float centerYDiff = Math.abs(tile1CenterY - tile2CenterY);
    // A positive value is the gap still to close on that axis. A value of zero or less means the
    // boxes overlap on that axis.
    float overlapX = centerXDiff - tilesHalfWidthSum;
    float overlapY = centerYDiff - tilesHalfHeightSum;
    if (overlapX <= 0.0F && overlapY <= 0.0F) {
      return new int[]{(int) tile1CenterX, (int) tile1CenterY, (int) tile2CenterX, (int) tile2CenterY}; // If already overlapping
    } else if ((tile1VelocityX >= 0.0F && tile2VelocityX <= 0.0F && tile1TopLeftX >= tile2TopLeftX) || (tile1VelocityX <= 0.0F && tile2VelocityX >= 0.0F && tile1TopLeftX <= tile2TopLeftX)) {
      return null; // Moving away
    } else if ((tile1VelocityY >= 0.0F && tile2VelocityY <= 0.0F && tile1TopLeftY >= tile2TopLeftY) || (tile1VelocityY <= 0.0F && tile2VelocityY >= 0.0F && tile1TopLeftY <= tile2TopLeftY)) {
      return null; // Moving away
    } else if ((tile1VelocityX >= 0.0F && tile2VelocityX >= 0.0F && tile1TopLeftX > tile2TopLeftX && tile1VelocityX >= tile2VelocityX) || (tile1VelocityX <= 0.0F && tile2VelocityX <= 0.0F && tile1TopLeftX < tile2TopLeftX && tile1VelocityX <= tile2VelocityX)) {
      return null; // Same direction, the leading box is at least as fast
    } else if ((tile1VelocityY >= 0.0F && tile2VelocityY >= 0.0F && tile1TopLeftY >= tile2TopLeftY && tile1VelocityY >= tile2VelocityY) || (tile1VelocityY <= 0.0F && tile2VelocityY <= 0.0F && tile1TopLeftY <= tile2TopLeftY && tile1VelocityY <= tile2VelocityY)) {
      return null;
    } else {
      float velocityXDiff;
      // Closing speed per axis: the magnitudes add when the boxes move towards each other and
      // subtract when they move the same way.
      if ((tile1VelocityX > 0.0F && tile2VelocityX < 0.0F) || (tile1VelocityX < 0.0F && tile2VelocityX > 0.0F)) { // Opposite directions
        velocityXDiff = Math.abs(tile1VelocityX) + Math.abs(tile2VelocityX);
      } else { // Same direction
        velocityXDiff = Math.abs(tile1VelocityX - tile2VelocityX);
      }

      float velocityYDiff;
      if ((tile1VelocityY > 0.0F && tile2VelocityY < 0.0F) || (tile1VelocityY < 0.0F && tile2VelocityY > 0.0F)) { // Opposite directions
        velocityYDiff = Math.abs(tile1VelocityY) + Math.abs(tile2VelocityY);
      } else {
        velocityYDiff = Math.abs(tile1VelocityY - tile2VelocityY); // Same direction
      }

      // Both axes need nonzero relative speed; otherwise the result is null.
      if (velocityXDiff != 0.0F && velocityYDiff != 0.0F) {
        // Fraction of the step needed to close each gap. A gap of 10 at closing speed 40 gives
        // 0.25.
        float xTimeRatio = overlapX / velocityXDiff;
        float yTimeRatio = overlapY / velocityYDiff;
        if (xTimeRatio > 1.0F || yTimeRatio > 1.0F) {
          return null;
        } else if (yTimeRatio > xTimeRatio) {
          if (velocityXDiff * yTimeRatio > overlapX + 2 * tilesHalfWidthSum) { // X-axis travel has carried the boxes past each other, no collision
            return null;
          }
        } else {
          if (velocityYDiff * xTimeRatio > overlapY + 2 * tilesHalfHeightSum) { // Y-axis travel has carried the boxes past each other, no collision
            return null;
          }

          // From here on, yTimeRatio holds the contact time for both axes.
          yTimeRatio = xTimeRatio;
        }

        return new int[]{(int) (tile1CenterX + yTimeRatio * tile1VelocityX), (int) (tile1CenterY + yTimeRatio * tile1VelocityY), (int) (tile2CenterX + yTimeRatio * tile2VelocityX), (int) (tile2CenterY + yTimeRatio * tile2VelocityY)}; // Centres at contact
      } else {
        return null; // No relative motion on an axis
      }
    }
  }
}
