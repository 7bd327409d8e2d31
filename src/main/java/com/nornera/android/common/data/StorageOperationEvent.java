package com.nornera.android.common.data;

import com.nornera.android.core.private_.StorageInfo;

/**
 * Bus event that wraps a single StorageInfo. Equality and hashing delegate to that object, with a
 * null operation equal only to another null one and hashing to 0.
 */
public class StorageOperationEvent implements BusEvent
{

  private StorageInfo storageOperation;

  /**
   * Stores the given reference as is, so a null operation is accepted.
   */
  public StorageOperationEvent(StorageInfo storageOperation)
  {
    this.storageOperation = storageOperation;
  }

  public StorageInfo getStorageOperation()
  {
    return storageOperation;
  }

  @Override public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    StorageOperationEvent that = (StorageOperationEvent) o;

    return storageOperation != null ? storageOperation.equals(that.storageOperation) : that.storageOperation == null;
  }

  @Override public int hashCode()
  {
    return storageOperation != null ? storageOperation.hashCode() : 0;
  }

  @Override public String toString()
  {
    return "StorageOperationEvent{" +
        "storageOperation=" + storageOperation +
        '}';
  }
}
