package io.micro.core;

public final class JaxrsServerFactory {

    /**
     * A server that listens on bindHost:bindPort once it is started.
     */
    public static JaxrsServer createJaxrsServer(String bindHost, int bindPort) {
        return new JaxrsServer(bindHost, bindPort);
    }

    private JaxrsServerFactory() {
        throw new AssertionError();
    }
}
