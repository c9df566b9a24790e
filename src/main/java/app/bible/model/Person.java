package app.bible.model;

/**
 * One row of the nearby-places list: the place name, its address (shown where an age would be)
 * and the drawable of its picture.
 */
public class Person {

    public String name;
    public String age;
    public int photoId;

    public Person(String name, String age, int photoId) {
        this.name = name;
        this.age = age;
        this.photoId = photoId;
    }
}
