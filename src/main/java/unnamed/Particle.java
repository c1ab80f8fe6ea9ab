/*
 * Holds one particle with random values inside a drawing area. create and reset both draw a new
 * random size, horizontal position, speed, spin, tilt, angle and length. Each draw places the
 * particle just below the area's bottom edge, using the area size stored on the particle.
 * advanceAngle combines a speed argument with the particle's own speed and returns the result in
 * radians.
 */
package unnamed;

public class Particle {


  public int kind;

  public float baseRadius;
  public float radius;
  public float minRadius;
  public float x;
  public float y;
  public float speed;
  public float spin;
  public float tilt;
  public int angle = -1;// 0 ~ 360
  public float length;

  public float areaWidth;
  public float areaHeight;

  public static Particle create(float areaWidth, float areaHeight) {
    Particle p = new Particle();
    initValues(p, areaWidth, areaHeight);
    return p;
  }

  private static void initValues(final Particle condition, float areaWidth, float areaHeight) {
    condition.areaWidth = areaWidth;
    condition.areaHeight = areaHeight;

    anchorForeRadius(condition);

    // x keeps the whole radius inside the width. y lies between one and two radii beyond
    // areaHeight; for example, radius 2 and height 800 give y from 802 to 804.
    condition.x = condition.radius + (float) Math.random() * (areaWidth - condition.radius * 2);
    condition.y = condition.baseRadius + (float) Math.random() * condition.baseRadius + areaHeight;

    // speed is in [1,5), spin in [-90,90), tilt in [-45,45), angle in [0,360) and length in
    // [55,255).
    condition.speed = (float) Math.random() * 4 + 1;
    condition.spin = (float) Math.random() * 180 - 90;
    condition.tilt = (float) Math.random() * 90 - 45;
    condition.angle = (int) (Math.random() * 360);
    condition.length = 55 + (float) (Math.random() * 200);

  }

  private static void anchorForeRadius(Particle condition) {
    // The radius is in [1,3), and the base and minimum radius start equal to it.
    condition.radius = (float) Math.random() * 2 + 1;
    condition.baseRadius = condition.radius;
    condition.minRadius = condition.radius;
  }

  /**
   * 重置
   */
  public void reset() {
    initValues(this, this.areaWidth, this.areaHeight);
  }

  /**
   * 获取弧度角,同时更新角度<br>
   * rad = angle * pi / 180
   *
   * @return 弧度(全圆)
   */
  public double advanceAngle(int speed) {
    // The angle becomes the argument plus this particle's speed, truncated, rather than an
    // increment of the previous angle; 360 or more resets to 0. For example, 10 plus a speed of
    // 3.7 gives 13 degrees, about 0.227 rad.
    angle = (int) (speed + this.speed);
    if (angle >= 360) {
      angle = 0;
    }
    // 角度转弧度
    return 0.017453292519943295D * angle;
  }
}
