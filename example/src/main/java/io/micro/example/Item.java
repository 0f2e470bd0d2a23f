/*
 * An item read from and written as JSON, whose constraints are checked when a resource method
 * takes it as @Valid.
 */
package io.micro.example;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class Item {

    public enum Status {
        ACTIVE, RETIRED
    }

    @NotNull
    private String id;

    @Size(min = 1, max = 20, message = "{item.name.size}")
    private String name;

    private Status status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
