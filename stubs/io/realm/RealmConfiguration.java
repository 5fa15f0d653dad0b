// Stand-in for Realm (io.realm.RealmConfiguration): the name picks the in-memory store. The
// stores start empty, so no file ever needs the migration.
package io.realm;

public class RealmConfiguration {

    private final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public String getRealmFileName() {
        return name;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            name = filename;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            // The migration is only null-checked and then dropped in this stub; Realm keeps it to
            // run on a schema version change.
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
