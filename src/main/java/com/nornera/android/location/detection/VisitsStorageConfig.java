/*
 * Holds the size limits for visits storage: maximum rows for the fingerprint, pipeline and states
 * tables, and a maximum database size. The no-argument constructor applies fixed defaults. The
 * builder path copies the four builder values and fills in no defaults.
 */
package com.nornera.android.location.detection;

public class VisitsStorageConfig
{

    private int fingerprintTableMaxRows;
    private int pipelineTableMaxRows;
    private int statesTableMaxRows;
    private long databaseMaxSize;

    public int getFingerprintTableMaxRows()
    {
        return fingerprintTableMaxRows;
    }

    public int getPipelineTableMaxRows()
    {
        return pipelineTableMaxRows;
    }

    public int getStatesTableMaxRows()
    {
        return statesTableMaxRows;
    }

    public long getDatabaseMaxSize()
    {
        return databaseMaxSize;
    }

    /**
     * Defaults are 42 fingerprint rows, 30 pipeline rows, 30 states rows and a database size limit
     * of 241664.
     */
    public void resetToDefaults()
    {
        this.fingerprintTableMaxRows = 42;
        this.pipelineTableMaxRows = 30;
        this.statesTableMaxRows = 30;
        this.databaseMaxSize = 241664L;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VisitsStorageConfig that = (VisitsStorageConfig) o;

        if (fingerprintTableMaxRows != that.fingerprintTableMaxRows) return false;
        if (pipelineTableMaxRows != that.pipelineTableMaxRows) return false;
        if (statesTableMaxRows != that.statesTableMaxRows) return false;
        // Compares all four limits, the same set that hashCode mixes.
        return databaseMaxSize == that.databaseMaxSize;

    }

    @Override
    public int hashCode()
    {
        int result = fingerprintTableMaxRows;
        result = 31 * result + pipelineTableMaxRows;
        result = 31 * result + statesTableMaxRows;
        // The long size is folded into 32 bits by XOR-ing its high and low halves; the default
        // 241664 fits in the low half, so it is added unchanged.
        result = 31 * result + (int) (databaseMaxSize ^ (databaseMaxSize >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "VisitsStorageConfig{" +
                "fingerprintTableMaxRows=" + fingerprintTableMaxRows +
                ", pipelineTableMaxRows=" + pipelineTableMaxRows +
                ", statesTableMaxRows=" + statesTableMaxRows +
                ", databaseMaxSize=" + databaseMaxSize +
                '}';
    }

    public VisitsStorageConfig()
    {
        resetToDefaults();
    }

    /**
     * Each boxed builder field is unboxed directly, so all four setters must have been called with
     * non-null values, or this throws NullPointerException. Unlike the other config builders here,
     * no defaults are filled in.
     */
    private VisitsStorageConfig(VisitsStorageConfigBuilder builder)
    {
        this.fingerprintTableMaxRows = builder.fingerprintTableMaxRows;
        this.pipelineTableMaxRows = builder.pipelineTableMaxRows;
        this.statesTableMaxRows = builder.statesTableMaxRows;
        this.databaseMaxSize = builder.databaseMaxSize;
    }

    /**
     * Holds the four limits as boxed values until build(); values are not range-checked, and each
     * setter returns the builder for chaining.
     */
    public static class VisitsStorageConfigBuilder
    {
        private Integer fingerprintTableMaxRows;
        private Integer pipelineTableMaxRows;
        private Integer statesTableMaxRows;
        private Long databaseMaxSize;

        public VisitsStorageConfigBuilder()
        {
        }

        public VisitsStorageConfigBuilder setFingerprintTableMaxRows(
                Integer fingerprintTableMaxRows)
        {
            this.fingerprintTableMaxRows = fingerprintTableMaxRows;
            return this;
        }

        public VisitsStorageConfigBuilder setPipelineTableMaxRows(
                Integer pipelineTableMaxRows)
        {
            this.pipelineTableMaxRows = pipelineTableMaxRows;
            return this;
        }

        public VisitsStorageConfigBuilder setStatesTableMaxRows(
                Integer statesTableMaxRows)
        {
            this.statesTableMaxRows = statesTableMaxRows;
            return this;
        }

        public VisitsStorageConfigBuilder setDatabaseMaxSize(Long databaseMaxSize)
        {
            this.databaseMaxSize = databaseMaxSize;
            return this;
        }

        public VisitsStorageConfig build()
        {
            return new VisitsStorageConfig(this);
        }
    }
}
