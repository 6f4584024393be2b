/*
 * Defines the contract for holding oxygen, with clamped draw and fill that return the actual
 * amounts moved.
 */
package com.renvivan.oxygen;

/**
 * A block entity that holds oxygen.
 */
public interface OxygenStore {

    int oxygen();

    int capacity();

    /** Takes oxygen out, returns what was actually taken. */
    int draw(int amount);

    /** Puts oxygen in, returns what was actually accepted. */
    int fill(int amount);
}
