/*
 * A plain holder describing a node: numeric id, replica and in-process flags, client port, name,
 * address and a nodeAt string. Each is exposed through a getter and setter with no checks.
 */
package Quavora.NCache.DataModel;

public class NodeInfo {
    private int id;
    /**
     * Boolean fields named is... get accessors isReplica() and setReplica(boolean). JavaBeans
     * introspection therefore sees properties named replica and inProcInstance.
     */
    private boolean isReplica;
    private int clientPort;
    private String nodeAt;
    private String name;
    private String address;
    private boolean isInProcInstance;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isReplica() {
        return isReplica;
    }

    public void setReplica(boolean replica) {
        isReplica = replica;
    }

    public int getClientPort() {
        return clientPort;
    }

    public void setClientPort(int clientPort) {
        this.clientPort = clientPort;
    }

    public String getNodeAt() {
        return nodeAt;
    }

    public void setNodeAt(String nodeAt) {
        this.nodeAt = nodeAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isInProcInstance() {
        return isInProcInstance;
    }

    public void setInProcInstance(boolean inProcInstance) {
        isInProcInstance = inProcInstance;
    }
}
