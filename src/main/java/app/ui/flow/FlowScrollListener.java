/*
 * Flow listener that also receives its ViewFlow and scroll positions.
 */
package app.ui.flow;

import com.dravonex.common.widget.flowview.ViewFlow;

public interface FlowScrollListener extends ViewFlow.FlowListener {


    public void setViewFlow(ViewFlow flow);

    public void onFlowScrolled(int currentY, int limitedY, int oldX,
                               int oldY);

}
