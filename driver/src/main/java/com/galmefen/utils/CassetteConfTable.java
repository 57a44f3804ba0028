/*
 * Mutable holder for one cassette configuration entry: an int Id, Levels and ZPitch, set together
 * by the constructor and changeable one by one through setters.
 */
package com.galmefen.utils;

public class CassetteConfTable {

    private int Id;
    private int Levels;
    private int ZPitch;

    /**
     * No range check is made, so zero or negative values are stored as given.
     */
    public CassetteConfTable(int Id, int Levels, int ZPitch) {
        this.Id = Id;
        this.Levels = Levels;
        this.ZPitch = ZPitch;
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public int getLevels() {
        return Levels;
    }

    public void setLevels(int Levels) {
        this.Levels = Levels;
    }

    public int getZPitch() {
        return ZPitch;
    }

    public void setZPitch(int ZPitch) {
        this.ZPitch = ZPitch;
    }
    
    

}
