/*
 * Builds a curve smoother from a type code (1 to 8) and a grade (0 to 3), then applies it to point
 * arrays. The constructor stores both values and calls initSmoothing, which dispatches to one init
 * method. That method creates the SmootherArray and sets m_DIV from the grade. smooth then passes
 * each array and m_DIV to that smoother. Public fields changed later take effect only after
 * initSmoothing is called again.
 */
package jps.gis.geometry.smoothing;

public class UniversalSmoother {
  
  public int m_smoothing_grade;
  public int m_smoothing_type;
  /**
   * Passed unchanged as the second argument of every smooth call; Spline, Bezier, CatmullRom,
   * Hermite and BSpline take it from the grade (0 gives 10, 3 gives 3), the other types fix it at
   * 5.
   */
  public int m_DIV;
  public SmootherArray m_smoother;

  public UniversalSmoother(int type, int grade) {
    m_smoothing_type = type;
    m_smoothing_grade = grade;
    initSmoothing();
  }

  public double[][] smooth(double[][] p) {
    // Arrays of three or fewer points skip smoothing and come back as the same array reference.
    if (p.length <= 3) return p;
    return m_smoother.smooth(p, m_DIV);
  }

  public void initSmoothing() {
    // A type outside 1 to 8 matches no case, so no smoother is created.
    switch (m_smoothing_type) {
    case 1: initBetaSpline(); break;
    case 2: initRSpline(); break;
    case 3: initSpline(); break;
    case 4: initBezier(); break;
    case 5: initSSpline(); break;
    case 6: initHermite(); break;
    case 7: initCatmullRom(); break;
    case 8: initBSpline(); break;
    }
  }

  public void initSpline() {
    // A grade outside 0 to 3 keeps 5, the same value as grade 2.
    int div = 5;
    switch (m_smoothing_grade) {
    case 0: div = 10; break;
    case 1: div = 7; break;
    case 2: div = 5; break;
    case 3: div = 3; break;
    }
    m_smoother = new CubicSplineSmootherArray();
    m_DIV = div;
    // Each init method writes back its own type, so calling one directly keeps m_smoothing_type in
    // step with m_smoother.
    m_smoothing_type = 3;
  }

  public void initSSpline() {
    // Higher grades shrink eps, from 0.1 at grade 0 down to 0.0001 at grade 3.
    double eps = 0.01;
    switch (m_smoothing_grade) {
    case 0: eps = 0.1; break;
    case 1: eps = 0.01; break;
    case 2: eps = 0.005; break;
    case 3: eps = 0.0001; break;
    }
    m_smoother = new SSplineSmootherArray(eps);
    m_DIV = 5;
    m_smoothing_type = 5;
  }

  public void initRSpline() {
    // The default 1.0 applies only to grades outside 0 to 3, and no listed grade uses it.
    double rho = 1.0;
    switch (m_smoothing_grade) {
    case 0: rho = 0.3; break;
    case 1: rho = 2; break;
    case 2: rho = 4; break;
    case 3: rho = 10; break;
    }
    m_smoother = new RSplineSmootherArray(1, rho);
    m_DIV = 5;
    m_smoothing_type = 2;
  }

  public void initBetaSpline() {
    // unknown grades fall back to (0.0, 1.0)
    double beta = 0.0;
    double tau = 1.0;
    switch (m_smoothing_grade) {
    // Every listed grade sets beta to 1.0 and changes only tau.
    case 0: beta = 1.0; tau = 0.1; break;
    case 1: beta = 1.0; tau = 0.3; break;
    case 2: beta = 1.0; tau = 0.6; break;
    case 3: beta = 1.0; tau = 1.0; break;
    }
    m_smoother = new BetaSplineSmootherArray(beta, tau);
    m_DIV = 5;
    m_smoothing_type = 1;
  }

  public void initBezier() {
    int div = 5;
    switch (m_smoothing_grade) {
    case 0: div = 10; break;
    case 1: div = 7; break;
    case 2: div = 5; break;
    case 3: div = 3; break;
    }
    m_smoother = new BezierSmootherArray();
    m_DIV = div;
    m_smoothing_type = 4;
  }

  public void initCatmullRom() {
    int div = 5;
    switch (m_smoothing_grade) {
    case 0: div = 10; break;
    case 1: div = 7; break;
    case 2: div = 5; break;
    case 3: div = 3; break;
    }
    m_smoother = new CatmullRomSmootherArray();
    m_DIV = div;
    m_smoothing_type = 7;
  }

  public void initHermite() {
    int div = 5;
    switch (m_smoothing_grade) {
    case 0: div = 10; break;
    case 1: div = 7; break;
    case 2: div = 5; break;
    case 3: div = 3; break;
    }
    m_smoother = new HermiteSmootherArray();
    m_DIV = div;
    m_smoothing_type = 6;
  }

  public void initBSpline() {
    int div = 5;
    switch (m_smoothing_grade) {
    case 0: div = 10; break;
    case 1: div = 7; break;
    case 2: div = 5; break;
    case 3: div = 3; break;
    }
    m_smoother = new BSplineSmootherArray();
    m_DIV = div;
    m_smoothing_type = 8;
  }

}
