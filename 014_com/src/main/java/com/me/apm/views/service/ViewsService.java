package com.me.apm.views.service;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.server.audit.AuditUtil;
import com.me.apm.usermanagement.model.APMUser;
import com.me.apm.views.constants.ViewsConstants;
import com.me.apm.views.dao.AMViewsColumnConfigDAO;
import com.me.apm.views.dao.ViewsDAO;
import com.me.apm.views.dao.ViewsFiltersDAO;
import com.me.apm.views.dao.ViewsUserMappingDAO;
import com.me.apm.views.model.ViewConfigDTO;
import com.me.apm.views.model.ViewMetaDTO;
import com.me.apm.views.model.ViewUserMappingDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Service layer for Views operations business logic and data access coordination
 */
public class ViewsService {

    private final ViewsDAO viewsDAO;
    private final ViewsUserMappingDAO mappingDAO;

    public ViewsService() {
        this.viewsDAO = new ViewsDAO();
        this.mappingDAO = new ViewsUserMappingDAO();
    }

    /**
     * Create a single view (delegates to bulk create method)
     * 
     * @param viewConfigDTO the view configuration with metadata and user mappings
     * @param currentUserId the ID of the user creating the view
     * @return the created view configuration, or null if creation failed
     * @throws Exception if creation fails
     */
    public ViewConfigDTO createView(ViewConfigDTO viewConfigDTO, Long currentUserId) throws Exception {
        // A null DTO, missing metadata, a duplicate name or any error leaves the list empty, so
        // every one of those ends as a null return rather than an exception.
        List<ViewConfigDTO> createdViews = createViews(Arrays.asList(viewConfigDTO), currentUserId);
        return createdViews.isEmpty() ? null : createdViews.get(0);
    }

    /**
     * Create multiple views in bulk
     * 
     * @param viewConfigDTOs the list of view configurations
     * @param currentUserId the ID of the user creating the views
     * @return list of successfully created view configurations
     * @throws Exception if bulk creation fails
     */
    public List<ViewConfigDTO> createViews(List<ViewConfigDTO> viewConfigDTOs, Long currentUserId) throws Exception {
        // Failures are handled per item and never stop the loop. Callers can only detect skipped
        // views by comparing the returned size with the input size.
        List<ViewConfigDTO> createdViews = new ArrayList<>();
        
        if (viewConfigDTOs == null || viewConfigDTOs.isEmpty()) {
            return createdViews;
        }
        
        for (ViewConfigDTO viewConfigDTO : viewConfigDTOs) {
            try {
                ViewMetaDTO viewMetaDTO = viewConfigDTO.getViewMeta();
                if (viewMetaDTO == null) {
                    AMLog.debug("ViewsService :: createViews() :: View metadata is null, skipping");
                    continue;
                }
                
                // Check if view name already exists
                if (viewsDAO.isViewNameExists(viewMetaDTO.getName(), currentUserId, null)) {
                    // The name check is scoped to the creating user; passing null as the excluded
                    // id means no view is ignored.
                    AMLog.debug("ViewsService :: createViews() :: View name '" + viewMetaDTO.getName() + "' already exists, skipping");
                    continue;
                }
                
                // Set owner information and timestamps
                viewMetaDTO.setOwner(currentUserId);
                // Created and modified times share one clock reading, so a fresh view has both
                // equal. Any owner sent by the caller is overwritten by currentUserId.
                long currentTime = System.currentTimeMillis();
                viewMetaDTO.setCreatedTime(currentTime);
                viewMetaDTO.setModifiedTime(currentTime);
                
                // Create the view and get the actual viewId
                Long viewId = viewsDAO.createViewWithId(viewMetaDTO);
                
                // Save filters if filters are provided
                if (viewMetaDTO.getFilters() != null && !viewMetaDTO.getFilters().trim().isEmpty()) {
                    // The view row already exists by now. If this or any later step throws, the
                    // row stays stored, but the item is left out of the returned list.
                    ViewsFiltersDAO filtersDAO = new ViewsFiltersDAO();
                    filtersDAO.saveOrUpdateFilters(viewId, viewMetaDTO.getFilters());
                }
                
                // Add user/group mappings using the mapping DAO
                if (viewConfigDTO.getUserMappings() != null && !viewConfigDTO.getUserMappings().isEmpty()) {
                    List<ViewUserMappingDTO> validMappings = new ArrayList<>();
                    
                    for (ViewUserMappingDTO userMapping : viewConfigDTO.getUserMappings()) {
                        // The new id is written into every mapping, invalid ones too, so the
                        // caller's DTOs are changed in place.
                        userMapping.setViewId(viewId);
                        
                        if (userMapping.isValidTargetType()) {
                            validMappings.add(userMapping);
                        } else {
                            AMLog.debug("ViewsService :: createViews() :: Invalid target type: " + userMapping.getTargetType());
                        }
                    }
                    
                    if (!validMappings.isEmpty()) {
                        mappingDAO.addMappings(validMappings);
                    }
                }
                
                AMLog.info("ViewsService :: createViews() :: Successfully created view with ID=" + viewId + " for user=" + currentUserId);
                
                // Blank or missing filters are recorded as "-" so the audit message always has
                // four parts.
                String auditFilterString = (viewMetaDTO.getFilters() != null && !viewMetaDTO.getFilters().trim().isEmpty()) 
                    ? viewMetaDTO.getFilters() : "-";
                String[] viewCreateMsg = {viewMetaDTO.getName(), String.valueOf(viewId), viewMetaDTO.getViewType(), auditFilterString};
                Long currentTimeMillis = System.currentTimeMillis();
                AuditUtil audit = new AuditUtil();
                audit.addChangestoAudit(342, viewId, "am.view.create.audit", viewCreateMsg, currentTimeMillis);
                
                // The input DTO is returned as changed above (owner, times, mapping ids), not
                // reloaded from storage.
                createdViews.add(viewConfigDTO);
                
            } catch (Exception e) {
                AMLog.debug("ViewsService :: createViews() :: Error creating view: " + e.getMessage(), e);
            }
        }

        return createdViews;
    }

    
    /**
     * Get view details by ID
     * 
     * @param viewId the view ID
     * @param currentUserId the current user ID
     * @return the view details
     * @throws Exception if retrieval fails
     */
    public ViewMetaDTO getViewById(Long viewId, Long currentUserId) throws Exception {
        try {
            ViewMetaDTO ViewMetaDTO = viewsDAO.getViewById(viewId);
            if (ViewMetaDTO == null) {
                throw new Exception("View not found with ID: " + viewId);
            }
            
            return ViewMetaDTO;
            
        } catch (Exception e) {
            AMLog.debug("ViewsService :: getViewById() :: Error retrieving view: " + e.getMessage(), e);
            // The not-found case is wrapped as well, so callers see "Failed to retrieve view: View
            // not found with ID: n".
            throw new Exception("Failed to retrieve view: " + e.getMessage(), e);
        }
    }
    
    /**
     * Get views by multiple view types
     * 
     * @param viewTypes array of view types
     * @return list of views of the given types
     * @throws Exception if retrieval fails
     */
    public List<ViewMetaDTO> getViewsByTypes(String[] viewTypes) throws Exception {
        try {
            if (viewTypes == null || viewTypes.length == 0) {
                return new ArrayList<>();
            }
            
            List<ViewMetaDTO> allViews = new ArrayList<>();
            
            // Get views for each type and combine results
            for (String viewType : viewTypes) {
                // Null or blank types are skipped. A type listed twice adds its views twice.
                if (viewType != null && !viewType.trim().isEmpty()) {
                    List<ViewMetaDTO> views = viewsDAO.getViewsByType(viewType);
                    if (views != null) {
                        allViews.addAll(views);
                    }
                }
            }
            
            // If database has views, return them
            if (!allViews.isEmpty()) {
                return allViews;
            }
            
            // Fallback to default views if database is empty
            AMLog.info("ViewsService :: getViewsByTypes() :: No views found for types, returning default views as fallback");
            return ViewsConstants.getDefaultViewsByTypes(viewTypes);
            
        } catch (Exception e) {
            // Fallback to default views on error
            AMLog.debug("ViewsService :: getViewsByTypes() :: Error retrieving views for types: " + e.getMessage() + ", returning default views as fallback", e);
            return ViewsConstants.getDefaultViewsByTypes(viewTypes);
        }
    }

    /**
     * Update an existing view
     * 
     * @param viewId the view ID
     * @param viewConfigDTO the updated view data
     * @param userDetails the APMUser object containing user ID and role
     * @return the updated view configuration
     * @throws Exception if view is not found, user lacks permission, or update fails
     */
    public ViewConfigDTO updateView(Long viewId, ViewConfigDTO viewConfigDTO, APMUser userDetails) throws Exception {
        try {
            // A null DTO or null metadata throws here, before the id is checked, and ends as the
            // wrapped exception below.
            ViewMetaDTO viewMetaDTO = viewConfigDTO.getViewMeta();
            // Validate view ID
            if (viewId == null || viewId <= 0) {
                throw new IllegalArgumentException("Invalid view ID");
            }
            
            // Check if view exists
            ViewMetaDTO existingView = viewsDAO.getViewById(viewId);
            if (existingView == null) {
                throw new IllegalStateException("View not found with ID: " + viewId);
            }
            
            // Check if user has permission to edit (owner or admin)
            if (!computeIsEditable(existingView, userDetails.getUserID(), userDetails.getRole())) {
                throw new SecurityException("You do not have permission to update this view");
            }
            
            // Update fields if provided
            if (viewMetaDTO.getViewType() != null && !viewMetaDTO.getViewType().trim().isEmpty()) {
                existingView.setViewType(viewMetaDTO.getViewType());
            }
            
            if (viewMetaDTO.getName() != null && !viewMetaDTO.getName().trim().isEmpty()) {
                // Check if new name already exists for this user
                if (viewsDAO.isViewNameExists(viewMetaDTO.getName(), existingView.getOwner(), viewId)) {
                    throw new IllegalArgumentException("A view with the name '" + viewMetaDTO.getName() + "' already exists");
                }
                existingView.setName(viewMetaDTO.getName());
            }
            if (viewMetaDTO.getDescription() != null) {
                existingView.setDescription(viewMetaDTO.getDescription());
            }
            if (viewMetaDTO.getFilters() != null) {
                existingView.setFilters(viewMetaDTO.getFilters());
                
                // Update stored filters
                ViewsFiltersDAO filtersDAO = new ViewsFiltersDAO();
                // Filters are saved before the view row is updated. If the update fails, the new
                // filters stay stored.
                filtersDAO.saveOrUpdateFilters(viewId, viewMetaDTO.getFilters());
            }
            
            existingView.setModifiedTime(System.currentTimeMillis());
            
            // Update in database
            boolean updated = viewsDAO.updateView(existingView);
            if (!updated) {
                throw new Exception("Failed to update view with ID: " + viewId);
            }
            
            // Update user mappings if provided
            if (viewConfigDTO.getUserMappings() != null) {
                // Delete existing mappings
                mappingDAO.deleteMappingsByViewId(viewId);
                
                // Add new mappings
                if (!viewConfigDTO.getUserMappings().isEmpty()) {
                    List<ViewUserMappingDTO> validMappings = new ArrayList<>();
                    
                    for (ViewUserMappingDTO userMapping : viewConfigDTO.getUserMappings()) {
                        userMapping.setViewId(viewId);
                        if (userMapping.isValidTargetType()) {
                            validMappings.add(userMapping);
                        }
                    }
                    
                    if (!validMappings.isEmpty()) {
                        mappingDAO.addMappings(validMappings);
                    }
                }
            }
            
            AMLog.info("ViewsService :: updateView() :: Successfully updated view with ID=" + viewId);
            
            // Audit log for update
            String auditFilterString = (existingView.getFilters() != null && !existingView.getFilters().trim().isEmpty()) 
                ? existingView.getFilters() : "-";
            String[] viewUpdateMsg = {existingView.getName(), String.valueOf(viewId), existingView.getViewType(), auditFilterString};
            Long currentTimeMillis = System.currentTimeMillis();
            AuditUtil audit = new AuditUtil();
            audit.addChangestoAudit(343, viewId, "am.view.update.audit", viewUpdateMsg, currentTimeMillis);
            
            // The caller's DTO comes back with its metadata replaced by the merged stored view.
            viewConfigDTO.setViewMeta(existingView);
            return viewConfigDTO;
        } catch (Exception e) {
            AMLog.debug("ViewsService :: updateView() :: Error updating view: " + e.getMessage(), e);
            // Every failure, including SecurityException and IllegalArgumentException, is rethrown
            // as a plain Exception. The original type is only reachable through getCause().
            throw new Exception("Failed to update view: " + e.getMessage(), e);
        }
    }

    /**
     * Delete a view
     * 
     * @param viewId the view ID
     * @param userDetails the APMUser object containing user ID and role
     * @return true if deleted successfully
     * @throws Exception if user lacks permission or deletion fails
     */
    public boolean deleteView(Long viewId, APMUser userDetails) throws Exception {
        try {
            // Validate view ID
            if (viewId == null || viewId <= 0) {
                throw new IllegalArgumentException("Invalid view ID");
            }
            
            // Load the existing view
            ViewMetaDTO existingView = viewsDAO.getViewById(viewId);
           
            // Check if user has permission to delete (owner or admin); a missing view is not editable
            if (!computeIsEditable(existingView, userDetails.getUserID(), userDetails.getRole())) {
                throw new SecurityException("You do not have permission to delete this view");
            }
            
            // Delete associated data
            // 1. Delete filters
            ViewsFiltersDAO filtersDAO = new ViewsFiltersDAO();
            // Order is filters, then column config, then the view row. A failure partway leaves
            // the earlier deletions in place.
            filtersDAO.deleteFilters(viewId);
            
            // 2. Delete column configuration
            AMViewsColumnConfigDAO columnConfigDAO = new AMViewsColumnConfigDAO();
            // Only the calling user's column configuration is removed for this view.
            columnConfigDAO.deleteColumnConfig(viewId, userDetails.getUserID());
            
            // 3. Delete the view itself
            boolean deleted = viewsDAO.deleteView(viewId);
            
            if (!deleted) {
                throw new Exception("Failed to delete view with ID: " + viewId);
            }
            
            AMLog.info("ViewsService :: deleteView() :: Successfully deleted view with ID=" + viewId);
            
            // Audit log for delete
            String[] viewDeleteMsg = {existingView.getName(), String.valueOf(viewId), existingView.getViewType()};
            // The name and type come from the view loaded before deletion, so they stay available
            // after the row is gone.
            Long currentTimeMillis = System.currentTimeMillis();
            AuditUtil audit = new AuditUtil();
            audit.addChangestoAudit(344, viewId, "am.view.delete.audit", viewDeleteMsg, currentTimeMillis);
            
            return true;
            
        } catch (Exception e) {
            AMLog.debug("ViewsService :: deleteView() :: Error deleting view: " + e.getMessage(), e);
            throw new Exception("Failed to delete view: " + e.getMessage(), e);
        }
    }
    
    /**
     * Get all views
     * 
     * @return list of all views
     * @throws Exception if retrieval fails
     */
    public List<ViewMetaDTO> getAllViews() throws Exception {
        try {
            List<ViewMetaDTO> views = viewsDAO.getAllViews();
            
            // If database has views, return them
            if (views != null && !views.isEmpty()) {
                // Null and empty results both fall through to the defaults, as does any exception.
                return views;
            }
            
            // Fallback to default views if database is empty
            AMLog.info("ViewsService :: getAllViews() :: No views found in database, returning default views as fallback");
            return ViewsConstants.getAllDefaultViews();
            
        } catch (Exception e) {
            // Fallback to default views on error
            AMLog.debug("ViewsService :: getAllViews() :: Error retrieving all views: " + e.getMessage() + ", returning default views as fallback", e);
            return ViewsConstants.getAllDefaultViews();
        }
    }
    
    /**
     * Get user mappings for a specific view
     * 
     * @param viewId the view ID
     * @return list of user mappings for the view
     * @throws Exception if retrieval fails
     */
    public List<ViewUserMappingDTO> getUserMappingsByViewId(Long viewId) throws Exception {
        return mappingDAO.getMappingsByViewId(viewId);
    }
    
    /**
     * Compute whether a view is editable by the current user
     * 
     * @param viewMetaDTO the view to check
     * @param currentUserId the current user ID
     * @param userRole the current user's role
     * @return true if the view is editable, false otherwise
     */
    public boolean computeIsEditable(ViewMetaDTO viewMetaDTO, Long currentUserId, String userRole) {
        // A null view or user id always means not editable. Role names must match exactly, case
        // included, and admins are accepted before the owner is compared.
        if (viewMetaDTO == null || currentUserId == null) {
            return false;
        }
        
        // System default views are never editable
        if (viewMetaDTO.getIsDefault()) {
            return false;
        }
        
        // Admins can edit all custom views. Everyone else can only edit their own views.
        return "ADMIN".equals(userRole) || "ENTERPRISEADMIN".equals(userRole) || viewMetaDTO.getOwner().equals(currentUserId);
    }
}
