package com.teltevio.androidapp.tasks;

/**
 * What happened to an edited folder or tag.
 */
public enum ChangeType {
  ADDED, UPDATED, DELETED
}
