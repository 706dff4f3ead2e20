package com.aldevex.models;

/**
 * The base of every model a ResponseParser reads from a server response.
 */
public class BaseModel {
}
