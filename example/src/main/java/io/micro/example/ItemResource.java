/*
 * Keeps items in memory and serves them as JSON under items: anyone may list or read one, only the
 * admin role may save, and the feed is token-secured. Every method shares one concurrent map keyed
 * by id, so saving an existing id replaces that item.
 */
package io.micro.example;

import io.micro.annotation.RESTful;
import io.micro.annotation.TokenSecured;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.springframework.stereotype.Component;

@Component
@RESTful
@Api("items")
@Path("items")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ItemResource {

    /**
     * Lives as long as this bean; concurrent so that parallel requests can read and write it.
     */
    private final Map<String, Item> items = new ConcurrentHashMap<>();

    @GET
    @PermitAll
    @ApiOperation("{items.list}")
    public Collection<Item> list() {
        // Returns the map's live values view, not a copy.
        return items.values();
    }

    @GET
    @Path("{id}")
    @PermitAll
    @ApiOperation("Reads one item")
    public Item get(@PathParam("id") String id) {
        Item item = items.get(id);
        if (item == null) {
            // An unknown id becomes a 404 response.
            throw new NotFoundException();
        }
        return item;
    }

    @POST
    @RolesAllowed("admin")
    @ApiOperation("Adds or replaces an item")
    public Item save(@Valid Item item) {
        // With validation active, @NotNull keeps the id non-null, which a ConcurrentHashMap key
        // requires; an equal id overwrites the stored item.
        items.put(item.getId(), item);
        return item;
    }

    /**
     * For clients that cannot send headers, such as an EventSource: the token comes as ?token=.
     */
    @GET
    @Path("feed")
    @TokenSecured
    @ApiOperation("Reads all items with the token of the query")
    public Collection<Item> feed() {
        return items.values();
    }
}
