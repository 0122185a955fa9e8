// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): settings of the in-memory database.
package io.realm;

/** The in-memory store needs none of the settings: it starts empty and never migrates. */
public class RealmConfiguration {
    private RealmConfiguration() {
    }

    public static class Builder {
        /**
         * Accepts any number, while Realm's builder throws IllegalArgumentException for a negative
         * schema version.
         */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allowWritesOnUiThread) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
