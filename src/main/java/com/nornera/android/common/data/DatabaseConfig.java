/*
 * Holds four database settings (a manager id, a name, an endpoint and a version), and callers can
 * only get an instance from the nested builder because the constructor is private. The builder
 * collects values through chained setters. build() passes each value to Validator.notNull and then
 * copies them into a new instance. The instance has getters only, so its fields are not reassigned
 * after construction.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.Endpoint;
import com.nornera.android.core.util.Validator;

public class DatabaseConfig {

    private String managerId;
    private String dbName;
    private Endpoint endpoint;
    private int dbVersion;

    public String getManagerId() {
        return managerId;
    }

    public String getDbName() {
        return dbName;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    /**
     * Copies the builder's current values and is reached only through build(), after the checks
     * have run.
     */
    private DatabaseConfig(DatabaseConfigBuilder builder) {
        this.managerId = builder.managerId;
        this.dbName = builder.dbName;
        this.endpoint = builder.endpoint;
        this.dbVersion = builder.dbVersion;
    }

    public static class DatabaseConfigBuilder {
        private String managerId;
        private String dbName;
        private Endpoint endpoint;
        private int dbVersion;

        public DatabaseConfigBuilder setManagerId(String managerId) {
            this.managerId = managerId;
            return this;
        }

        public DatabaseConfigBuilder setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DatabaseConfigBuilder setEndpoint(Endpoint endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public DatabaseConfigBuilder setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DatabaseConfig build() {
            Validator.notNull(managerId, "manager id");
            Validator.notNull(dbName, "Db name");
            Validator.notNull(endpoint, "Endpoint");
            // dbVersion is a primitive int, so it is boxed for this call, and a version that was
            // never set reaches the instance as 0.
            Validator.notNull(dbVersion, "Db version");
            return new DatabaseConfig(this);
        }
    }
}
