package com.teltevio.androidapp.items;

import java.util.List;

/**
 * Interface partagée entre les nodes de l'arbre.
 *
 */
public interface TreeNode {
    /**
     * reCompute forces the depth to be recalculated instead of read from a cache.
     */
    public int getDepth(boolean reCompute);
    public int getNodeId();
    public List<? extends TreeNode> getChildNodes();
    public String getName();
    public int getType();
}
