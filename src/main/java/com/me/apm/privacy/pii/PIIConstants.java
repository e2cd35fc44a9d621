package com.me.apm.privacy.pii;

/**
 * Names shared by the personal-data (PII) search and the consent records.
 */
public interface PIIConstants {

    /** The modules a user's consent is kept for. */
    enum ConsentModule {
        SDPTICKET
    }
}
