/*
 * Wires the three choice buttons of AppChooseFragment to its choose method: inject finds each
 * button in the given source and attaches a click listener that passes the tapped view on, so
 * choose can tell the buttons apart by id.
 */
package nl.galvotor.selfideoclip.driefm;

import android.view.View;

import butterknife.ButterKnife;

@SuppressWarnings("all")
public class AppChooseFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final nl.galvotor.selfideoclip.driefm.AppChooseFragment target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and its last
    // argument names the bound method in that error.
    view = finder.findRequiredView(source, R.id.buttonA, "method 'choose'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          
          target.choose(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonB, "method 'choose'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          
          target.choose(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonC, "method 'choose'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          
          target.choose(p0);
        }
      });
  }

  /**
   * Nothing to clear, since inject binds no fields on the target.
   */
  public static void reset(nl.galvotor.selfideoclip.driefm.AppChooseFragment target) {
  }
}
