// Stand-in for WebLogic's health state value (weblogic.health): the state code of a subsystem
// (0 ok, 1 warning, 2 critical, 3 failed, 4 overloaded) as an MBean attribute gives it.
package weblogic.health;

import java.io.Serializable;

public class HealthState implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int state;

    public HealthState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
