// Stand-in for PlainPie (not served here): grows the pie's arc from 0 to its percentage over the duration.
package az.plainpie.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import az.plainpie.PieView;

public class PieAngleAnimation extends Animation {
    private final PieView pieView;

    public PieAngleAnimation(PieView pieView) {
        this.pieView = pieView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        pieView.setArcPercentage(pieView.getPercentage() * interpolatedTime);
    }
}
