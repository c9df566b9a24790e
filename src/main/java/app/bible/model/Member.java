/*
 * Holds a member's name, age as a string, int photoId, igreja and endereco. The only constructor
 * sets all five from its arguments.
 */
package app.bible.model;

public class Member {

    public String name;
    public String age;
    public int photoId;
    public String igreja;
    public String endereco;

    public Member(String name, String age, int photoId, String igreja, String endereco) {
        this.name = name;
        this.age = age;
        this.photoId = photoId;
        this.igreja = igreja;
        this.endereco = endereco;
    }

}
