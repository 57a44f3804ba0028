/*
 * Holds one parameter name and its value as a mutable string pair; the constructor and setters
 * store whatever they get, null included, without parsing or checks.
 */
package com.galmefen.utils;

public class ParameterConfig {

    private String Parameter;
    private String Value;

    public ParameterConfig(String Parameter, String Value) {
        this.Parameter = Parameter;
        this.Value = Value;
    }

    public String getParameter() {
        return Parameter;
    }

    public void setParameter(String Parameter) {
        this.Parameter = Parameter;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
    
    

}
