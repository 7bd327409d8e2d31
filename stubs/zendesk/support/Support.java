package zendesk.support;

import zendesk.core.Zendesk;

/**
 * Stand-in for the Zendesk SDK's support module (a help-desk service): it keeps the core client
 * it is started with.
 */
public enum Support {
    INSTANCE;

    private Zendesk zendesk;

    public void init(Zendesk zendesk) {
        this.zendesk = zendesk;
    }
}
