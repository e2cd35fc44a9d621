package com.me.apm.core.actions.traps;

/**
 * JSON views of trap actions (see APMJSonViews).
 */
public class TrapActionView {

    public interface Global {
    }
}
