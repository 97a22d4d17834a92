/*
 * Gives each CaptureView.Handle a fixed case number from 1 to 8. Switch statements over handles
 * can then index this table by ordinal instead of depending on the enum's declaration order.
 */
package app.dict.popup;

import com.dravonex.common.widget.CaptureView;

// Maps CaptureView.Handle constants to the case indices used by switch statements over them.
public final class CaptureViewSwitchMap {

  /**
   * Sized to the whole enum, so any handle not assigned below keeps the default 0 and matches no
   * numbered case.
   */
  public static final int[] $SwitchMap$com$dravonex$common$widget$CaptureView$Handle = new int[CaptureView.Handle.values().length];

  static {
    $SwitchMap$com$dravonex$common$widget$CaptureView$Handle[CaptureView.Handle.LEFT.ordinal()] = 1;
    $SwitchMap$com$dravonex$common$widget$CaptureView$Handle[CaptureView.Handle.TOP.ordinal()] = 2;
    $SwitchMap$com$dravonex$common$widget$CaptureView$Handle[CaptureView.Handle.RIGHT.ordinal()] = 3;
    $SwitchMap$com$dravonex$common$widget$CaptureView$Handle[CaptureView.Handle.BOTTOM.ordinal()] = 4;
    $SwitchMap$com$dravonex$common$widget$CaptureView$Handle[CaptureView.Handle.LEFT_TOP.ordinal()] = 5;
    $SwitchMap$com$dravonex$common$widget$CaptureView$Handle[CaptureView.Handle.RIGHT_TOP.ordinal()] = 6;
    $SwitchMap$com$dravonex$common$widget$CaptureView$Handle[CaptureView.Handle.RIGHT_BOTTOM.ordinal()] = 7;
    $SwitchMap$com$dravonex$common$widget$CaptureView$Handle[CaptureView.Handle.LEFT_BOTTOM.ordinal()] = 8;
  }
}
