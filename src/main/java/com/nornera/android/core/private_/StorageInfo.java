/*
 * Value object describing a storage operation: a type code, a context label, a storage version,
 * and database size and entry counts before and after it. Instances come from the Builder, whose
 * build runs Validator checks on the context and every numeric field before copying them in. The
 * no-argument constructor leaves the numbers at -1, while Builder fields start at 0, so a built
 * instance with unset fields reports 0.
 */
package com.nornera.android.core.private_;

import androidx.annotation.IntDef;

import com.nornera.android.core.util.Validator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StorageInfo
{
    public static final int TYPE_ONE    = 1;
    public static final int TYPE_TWO    = 2;
    public static final int CODE_THREE  = 3;
    public static final int TYPE_FOUR   = 4;
    public static final int TYPE_FIVE   = 5;

    @IntDef({TYPE_ONE, 
        TYPE_TWO,
        CODE_THREE, 
        TYPE_FOUR, 
        TYPE_FIVE})
    @Retention(RetentionPolicy.SOURCE)
    private @interface TypeDef {}

    /**
     * The IntDef only guides lint; build does not check the type, so 0 or any other value passes
     * through.
     */
    @TypeDef
    private int type;

    private String context;
    /**
     * These -1 values survive only through the no-argument constructor, since the class has no
     * setters.
     */
    private int storageVersion = -1;
    private long sizeBefore = -1;
    private long sizeAfter = -1;
    private long entriesBefore = -1;
    private long entriesAfter = -1;

    public StorageInfo()
    {
    }

    public int getType()
    {
        return type;
    }

    public String getContext()
    {
        return context;
    }

    public int getStorageVersion()
    {
        return storageVersion;
    }


    public long getSizeBefore()
    {
        return sizeBefore;
    }

    public long getSizeAfter()
    {
        return sizeAfter;
    }

    /**
     * Compares the context null-safely, then version, sizes and entry counts, returning at the
     * first difference.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StorageInfo that = (StorageInfo) o;

        if (context != null ? !context.equals(that.context) : that.context != null)
        {
            return false;
        }
        if (storageVersion != that.storageVersion)
        {
            return false;
        }
        if (sizeBefore != that.sizeBefore)
        {
            return false;
        }
        if (sizeAfter != that.sizeAfter)
        {
            return false;
        }
        if (entriesBefore != that.entriesBefore)
        {
            return false;
        }
        return entriesAfter == that.entriesAfter;

    }

    public long getEntriesBefore()
    {
        return entriesBefore;
    }

    public long getEntriesAfter()
    {
        return entriesAfter;
    }

    @Override
    public int hashCode()
    {
        int result = context != null ? context.hashCode() : 0;
        result = 31 * result + type;
        result = 31 * result + storageVersion;
        // Folds each long into an int by xoring its halves; e.g. 4294967297 (high word 1, low word
        // 1) contributes 0.
        result = 31 * result + (int) (sizeBefore ^ (sizeBefore >>> 32));
        result = 31 * result + (int) (sizeAfter ^ (sizeAfter >>> 32));
        result = 31 * result + (int) (entriesBefore ^ (entriesBefore >>> 32));
        result = 31 * result + (int) (entriesAfter ^ (entriesAfter >>> 32));
        return result;
    }

    /**
     * Fields start at Java defaults, so an unset count or size builds as 0.
     */
    public static class Builder {
        private int type;
        private String context;
        private int storageVersion;
        private long sizeBefore;
        private long sizeAfter;
        private long entriesBefore;
        private long entriesAfter;

        public Builder setType(@TypeDef int type)
        {
            this.type = type;
            return this;
        }

        public Builder setStorageVersion(int storageVersion) {
            this.storageVersion = storageVersion;
            return this;
        }

        public Builder setEntriesBefore(long entriesBefore)
        {
            this.entriesBefore = entriesBefore;
            return this;
        }

        public Builder setEntriesAfter(long entriesAfter)
        {
            this.entriesAfter = entriesAfter;
            return this;
        }

        public Builder setContext(String context) {
            this.context = context;
            return this;
        }

        public Builder setSizeAfter(long sizeAfter) {
            this.sizeAfter = sizeAfter;
            return this;
        }

        public Builder setSizeBefore(long sizeBefore) {
            this.sizeBefore = sizeBefore;
            return this;
        }

        /**
         * The context must be set and the version, sizes and counts must be non-negative for the
         * checks to pass.
         */
        public StorageInfo build() {
            Validator.notNull(context, "Context");
            Validator.isNotNegative(storageVersion, "Storage version");
            Validator.isNotNegative(sizeBefore, "Size before");
            Validator.isNotNegative(sizeAfter, "Size after");
            Validator.isNotNegative(entriesBefore, "Entries before");
            Validator.isNotNegative(entriesAfter, "Entries after");
            return new StorageInfo(this);
        }

    }

    /**
     * Copies builder fields as they are; the checks live in build, not here.
     */
    public StorageInfo(Builder builder) {
        type = builder.type;
        context = builder.context;
        storageVersion = builder.storageVersion;
        sizeBefore = builder.sizeBefore;
        sizeAfter = builder.sizeAfter;
        entriesBefore = builder.entriesBefore;
        entriesAfter = builder.entriesAfter;
    }

}
