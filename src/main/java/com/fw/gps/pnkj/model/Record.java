package com.fw.gps.pnkj.model;

public class Record {
    private String name;
    private String type;
    private String time;
    private String content;
    private int id;

    public Record(String name, String content, String time, int id,String type) {
        this.name = name;
        this.content=content;
        this.time = time;
        this.id=id;
        this.type=type;
    }

    public String getName() {
        return this.name;
    }

    public int getId()
    {
        return  this.id;
    }
    public String getContent(){return this.content;}

    public String getTime(){return this.time;}

    public  String getType(){return this.type;}
}
