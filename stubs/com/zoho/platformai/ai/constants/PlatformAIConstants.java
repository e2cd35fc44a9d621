// Stand-in for the PlatformAI client library's constants: the model types, whose label names a call's category and its messages.
package com.zoho.platformai.ai.constants;

public final class PlatformAIConstants {

    private PlatformAIConstants() {
    }

    public enum ModelType {
        CHAT("chat");

        private final String modelLabel;

        ModelType(String modelLabel) {
            this.modelLabel = modelLabel;
        }

        public String getModelLabel() {
            return modelLabel;
        }
    }
}
